package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Wrong-question screen body: header card, then the list or an empty state, then the push button.
@Composable
private fun WrongContent(
    state: ReportWrongUiState,
    onPush: () -> Unit,
) {
    // The two padding calls add up: 20dp on each side, 8dp top and 24dp bottom.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The header gets its counts from total and persistentCount, not from items, so it can
        // show numbers even when the list below is empty.
        ReportWrongHeaderCard(state.total, state.persistentCount)
        if (state.items.isEmpty()) {
            MzEmptyState(
                "暂无错题，继续保持！",
                glyph = "误",
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                MzSectionLabel("错题列表")
                ReportWrongListCard(state.items)
            }
        }
        // The push button sits outside the empty check, so it shows even with no wrong questions;
        // while state.pushing is true it renders its loading state.
        MzPrimaryButton(
            "推送错题 · 优先复习",
            modifier = Modifier.padding(top = 4.dp),
            style = MzButtonStyle.Vermilion,
            loading = state.pushing,
            onClick = onPush,
        )
    }
}
