/*
 * Shows the last step of setup as a full-screen Compose layout: a centred check mark and heading,
 * then a summary card, then the finish button at the bottom. Everything it displays is read from
 * the SetupUiState passed in. All actions go through SetupViewModel: it refreshes the bind status
 * on entry and runs finishSetup when the button is tapped. The caller recomposes the screen with
 * new state, for example when `bound` or `submitting` changes.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Final setup screen: a summary of the chosen settings and a button that finishes setup.
 * The bind status is refreshed when the screen is shown so the 墨水屏 row reflects the current state.
 */
@Composable
fun SetupDoneScreen(vm: SetupViewModel, ui: SetupUiState, onDone: () -> Unit) {
    // The host view is captured here because Haptic.success needs it inside the click lambda,
    // where composition locals cannot be read.
    val view = LocalView.current

    // Refresh bind status once when the screen enters composition.
    LaunchedEffect(Unit) { vm.refreshBindStatus() }

    // The status and navigation bar paddings come before the horizontal and top/bottom paddings,
    // so the 20dp margins are measured from inside the system bars.
    Column(
        Modifier
            .fillMaxSize()
            .background(screen)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // weight(1f) gives this block all the height left after the card and button are measured,
        // so those two stay at the bottom and the heading is centred in the space above.
        Column(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier.size(80.dp).clip(CircleShape).background(ink),
                contentAlignment = Alignment.Center,
            ) { Text("✓", color = paper, fontSize = 34.sp, fontWeight = FontWeight.Medium) }
            Text(
                "准备就绪",
                Modifier.padding(top = 24.dp),
                color = ink,
                style = MaterialTheme.typography.headlineMedium,
            )
            Text("每天 15 分钟，如墨入纸", Modifier.padding(top = 8.dp), color = stone, fontSize = 13.sp)
        }

        // Summary card; rows separated by 1dp dividers
        Column(
            Modifier.fillMaxWidth().padding(bottom = 24.dp)
                .clip(RoundedCornerShape(16.dp)).background(white)
                .border(1.dp, inkBorder, RoundedCornerShape(16.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Both parts of this value are derived by SetupUiState, so whatever fallback
            // effectiveNickname applies also applies to the ink-screen row below.
            SummaryRow("孩子", "${ui.effectiveNickname} · ${ui.gradeLabel}")
            RowDivider()
            SummaryRow("教材", ui.textbookLabel)
            RowDivider()
            // The value depends only on ui.bound: when true it repeats the nickname, otherwise it
            // shows a fixed deferred-binding label.
            SummaryRow(
                "墨水屏",
                if (ui.bound) "已绑定 · ${ui.effectiveNickname}的墨水屏" else "稍后绑定",
            )
        }

        // The haptic fires before finishSetup, so feedback is immediate even while ui.submitting
        // shows the button loading; onDone is handed to the view model rather than called here.
        MzPrimaryButton("进入墨知", loading = ui.submitting, onClick = {
            Haptic.success(view)
            vm.finishSetup(onDone)
        })
    }
}

/**
 * A Spacer with weight(1f) pushes the value to the right edge, and the minimum height of 52dp lets
 * a row grow taller when its text wraps.
 */
@Composable
private fun SummaryRow(label: String, value: String) {
    Row(
        Modifier.fillMaxWidth().defaultMinSize(minHeight = 52.dp).padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        Text(value, color = stone, fontSize = 13.sp)
    }
}

/**
 * A 1dp Spacer filled with inkBorder, stretched to full width so it touches the card's border on
 * both sides.
 */
@Composable
private fun RowDivider() {
    Spacer(Modifier.fillMaxWidth().height(1.dp).background(inkBorder))
}
