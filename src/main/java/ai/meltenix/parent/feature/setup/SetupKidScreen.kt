/*
 * Renders the first of three setup steps, where the parent chooses an avatar, types a nickname and
 * picks a grade. Every value shown comes from SetupUiState, and each edit goes straight back to
 * SetupViewModel through selectAvatar, setNickname or selectGrade, so the screen keeps no state of
 * its own beyond its scroll position. The Next button only calls onNext and checks nothing before
 * moving on.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.components.mzField
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 第 1 / 3 步：孩子的档案（头像 / 昵称 / 年级）。
 */
@Composable
fun SetupKidScreen(
    vm: SetupViewModel,
    ui: SetupUiState,
    onNext: () -> Unit,
) {
    // The outer Box lets the bottom bar be drawn over the scrolling column, and statusBarsPadding
    // keeps the header below the status bar.
    Box(Modifier.fillMaxSize().background(screen).statusBarsPadding()) {
        // The 88dp bottom padding leaves room for the last grade row to scroll clear of the bar
        // that overlays the bottom of the screen.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 88.dp),
        ) {
            SetupStepHeader(step = "第 1 / 3 步", title = "孩子的档案", modifier = Modifier.padding(top = 24.dp))

            SetupFieldLabel("头像", Modifier.padding(top = 28.dp, bottom = 12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The avatar indices 0, 1 and 2 are fixed here, and each button compares its index
                // with ui.avatarIndex, so any other value leaves every button without a ring.
                SetupAvatarButton("宇", vermilion, paper, serif = false, selected = ui.avatarIndex == 0) { vm.selectAvatar(0) }
                SetupAvatarButton("墨", ink, paper, serif = true, selected = ui.avatarIndex == 1) { vm.selectAvatar(1) }
                SetupAvatarButton("星", mist, ink, serif = false, selected = ui.avatarIndex == 2) { vm.selectAvatar(2) }
            }

            SetupFieldLabel("昵称", Modifier.padding(top = 24.dp, bottom = 8.dp))
            // The nickname passes through as typed, with no trimming or length limit at this
            // point.
            NicknameField(ui.nickname, onNicknameChange = vm::setNickname)

            SetupFieldLabel("年级", Modifier.padding(top = 24.dp, bottom = 8.dp))
            GradeGrid(selected = ui.gradeIndex, onSelect = vm::selectGrade)
        }

        // imePadding lifts the bar above the keyboard while the nickname is being edited, and
        // navigationBarsPadding keeps it above the system navigation bar.
        Box(Modifier.align(Alignment.BottomCenter).imePadding().navigationBarsPadding()) {
            SetupBottomBar { MzPrimaryButton("下一步", onClick = onNext) }
        }
    }
}

@Composable
private fun NicknameField(nickname: String, onNicknameChange: (String) -> Unit) {
    Box(Modifier.fillMaxWidth().mzField(), contentAlignment = Alignment.CenterStart) {
        // The placeholder and the field are stacked in the same Box, so the hint shows beneath the
        // field only while the nickname is empty.
        if (nickname.isEmpty()) {
            Text("小宇", color = stone, fontSize = 15.sp)
        }
        // ImeAction.Done shows a Done key, but no keyboardActions are set, so pressing it does not
        // advance the step.
        BasicTextField(
            value = nickname,
            onValueChange = onNicknameChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = androidx.compose.ui.text.TextStyle(color = ink, fontSize = 15.sp),
            singleLine = true,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(vermilion),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        )
    }
}

@Composable
private fun GradeGrid(selected: Int, onSelect: (Int) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // This walks row start indices 0, 3, 6 and so on; for example, eight labels give rows at
        // 0, 3 and 6, and the last row holds cells 6 and 7 plus one filler.
        for (row in SetupViewModel.GRADE_LABELS.indices step 3) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (col in 0 until 3) {
                    val i = row + col
                    if (i < SetupViewModel.GRADE_LABELS.size) {
                        val label = SetupViewModel.GRADE_LABELS[i]
                        SetupGridCell(label, selected = selected == i, modifier = Modifier.weight(1f)) { onSelect(i) }
                    } else {
                        // The empty weighted Box keeps the cells in a short last row the same
                        // width as those in full rows.
                        Box(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

@Composable
private fun SetupAvatarButton(
    label: String,
    bg: Color,
    fg: Color,
    serif: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val view = LocalView.current
    Box(
        modifier = Modifier
            .size(68.dp)
            .clickableNoRipple { Haptic.light(view); onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // 选中环：比头像大 12dp，2dp ink 描边。
        if (selected) {
            // The ring fills the 68dp box while the avatar is 56dp and centred, leaving 6dp each
            // side; the 2dp border takes part of that, so a 4dp gap shows between ring and avatar.
            Box(
                Modifier
                    .size(68.dp)
                    .clip(CircleShape)
                    .border(2.dp, ink, CircleShape),
            )
        }
        Box(
            Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(bg),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = label, color = fg, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                fontFamily = if (serif) FontFamily.Serif else FontFamily.SansSerif,
            )
        }
    }
}
