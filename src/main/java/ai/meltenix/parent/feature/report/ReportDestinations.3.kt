package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.ReportResponse
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink55
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.roundToInt

// The report curve card: the learning-curve chart with its summary rows,
// or a placeholder when there is no data.
@Composable
private fun ReportCurveCard(report: ReportResponse?, isWeek: Boolean) {
    // A null report or null curve becomes an empty list, so the placeholder below covers both no
    // report and no points.
    val curve = report?.curve.orEmpty()
    MzCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                val title = if (isWeek) "本周学习曲线" else "本月学习曲线"
                Text(title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // Missing values fall back to zero so the summary row still renders while the
                // report is null.
                val avg = report?.avgMinutes ?: 0
                val delta = report?.minutesDeltaPct ?: 0.0
                // Zero delta, including a missing report, counts as a rise and shows "↑ 0%" in
                // vermilion.
                val arrow = if (delta >= 0) "↑" else "↓"
                // minutesDeltaPct is a fraction: 0.125 shows as "↑ 13%" and -0.04 as "↓ 4%". The
                // sign only picks the arrow, so the number is always non-negative.
                val pct = abs(delta * 100).roundToInt()
                Row {
                    Text("日均 $avg 分钟 · 较上周 ", color = stone, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Text("$arrow $pct%", color = if (delta >= 0) vermilion else ink55, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
            if (curve.isEmpty()) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("墨", color = ink.copy(alpha = 0.12f), fontSize = 22.sp, fontFamily = FontFamily.Serif)
                    Spacer(Modifier.height(6.dp))
                    Text("暂无学习数据", color = stone, fontSize = 12.sp)
                }
            } else {
                // Only the minutes of each point reach the chart. Both branches use 120.dp of
                // height, so the card keeps its size when data arrives.
                CurveChart(
                    curve.map { it.minutes },
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                )
                // The tick labels are fixed text and are not taken from the curve points. The
                // month labels stop at 30 whatever the month length or point count.
                val (tickLeft, tickMid, tickRight) = if (isWeek) Triple("周一", "周四", "周日") else Triple("1日", "15日", "30日")
                // The two equal-weight spacers put the middle label halfway between the edge
                // labels.
                Row(Modifier.fillMaxWidth()) {
                    Text(tickLeft, color = stone, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    Text(tickMid, color = stone, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    Text(tickRight, color = stone, fontSize = 11.sp)
                }
            }
        }
    }
}
