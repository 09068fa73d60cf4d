package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.SegmentPicker
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

/**
 * Full-screen error state; retrying is left entirely to the caller's onRetry.
 */
@Composable
private fun ReportErrorRetryState(onRetry: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 20.dp, top = 40.dp, end = 20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        MzEmptyState(
            title = "加载失败",
            subtitle = "网络异常，请检查网络后重试",
            glyph = "墨"
        )

        MzPrimaryButton(
            text = "重试",
            onClick = onRetry,
            style = MzButtonStyle.Ink
        )
    }
}

@Composable
private fun ReportContent(
    state: ReportUiState,
    onPeriodChange: (Int) -> Unit,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The picker stays outside the dimmed column so it keeps full opacity and remains usable
        // while a reload is running.
        SegmentPicker(
            options = listOf("本周", "本月"),
            selectedIndex = state.periodIndex,
            onSelect = onPeriodChange
        )

        // Cards are dimmed while a reload is in progress.
        Column(
            modifier = Modifier.alpha(if (state.loading) 0.55f else 1f),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // periodIndex 0 is the first option "本周" in the picker above, so reordering the
            // options would flip this flag.
            ReportCurveCard(
                report = state.report,
                isWeek = state.periodIndex == 0
            )

            // With no report yet (null), the cards still render, falling back to a 0.0 rate, an
            // empty heatmap and zero wrong answers rather than hiding.
            ReportMasteryCard(masteryRate = state.report?.masteryRate ?: 0.0)

            ReportHeatmapCard(cells = state.report?.heatmap ?: emptyList())
        }

        // Action rows sit outside the dimmed column, so they are never faded during loading.
        ReportActionRows(
            wrongTotal = state.report?.wrongTotal ?: 0,
            onFirstAction = onFirstAction,
            onSecondAction = onSecondAction
        )
    }
}
