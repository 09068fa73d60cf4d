package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.Vermilion
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 掌握率概览卡（ink 暗卡）
@Composable
private fun ReportMasteryCard(d: Double) {
    // A ratio of 0.456 rounds to 46; the value is assumed to be a 0–1 fraction.
    val pct = Math.round(100 * d).toInt()
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("掌握率", color = Paper.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
                Row(verticalAlignment = Alignment.Top) {
                    // Both texts align by baseline so the smaller percent sign sits on the
                    // number's baseline rather than its top.
                    Text(pct.toString(), color = Paper, style = MzNumberStyle(44),
                        modifier = Modifier.alignByBaseline())
                    Text("%", color = Paper.copy(alpha = 0.7f), style = MzNumberStyle(20, FontWeight.SemiBold),
                        modifier = Modifier.alignByBaseline().padding(start = 2.dp))
                }
            }
            Spacer(Modifier.weight(1f))
            Text("牢", color = Paper.copy(alpha = 0.15f), fontSize = 48.sp,
                fontFamily = FontFamily.Serif, fontWeight = FontWeight.Black)
        }
    }
}

/** 简易遗忘曲线（以序号为 x、数值为 y）。 */
@Composable
private fun CurveChart(points: List<Int>, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        if (points.isEmpty()) return@Canvas
        val w = size.width; val h = size.height
        // A zero or negative maximum would divide by zero or flip the curve, so the scale floor is
        // 1; values above it would plot above the top padding, values below zero below the
        // baseline.
        val maxV = (points.maxOrNull() ?: 0).coerceAtLeast(1).toFloat()
        val padTop = 8f
        val chartH = (h - padTop).coerceAtLeast(1f)
        val coords = points.mapIndexed { i, v ->
            val x = if (points.size == 1) w / 2f else w * i / (points.size - 1).toFloat()
            // Screen y grows downward, so the value is inverted: with maxV 10 and chartH 100, a
            // value of 5 lands at y 58.
            val y = padTop + chartH * (1f - v / maxV)
            Offset(x, y)
        }
        if (coords.size >= 2) {
            // 填充渐变
            val fill = Path().apply {
                // The fill starts and ends on the bottom edge so closing the path encloses the
                // area under the curve.
                moveTo(coords.first().x, h)
                lineTo(coords.first().x, coords.first().y)
                for (i in 1 until coords.size) lineTo(coords[i].x, coords[i].y)
                lineTo(coords.last().x, h); close()
            }
            drawPath(fill, Brush.verticalGradient(listOf(Vermilion.copy(alpha = 0.18f), Vermilion.copy(alpha = 0f)), startY = 0f, endY = h))
            // 描边
            val line = Path().apply {
                moveTo(coords.first().x, coords.first().y)
                for (i in 1 until coords.size) lineTo(coords[i].x, coords[i].y)
            }
            // Stroke width is given in pixels, so it is scaled by density to stay about 2.5dp on
            // every screen.
            drawPath(line, Ink, style = Stroke(width = 2.5f * density, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
        // The dot marks the last point and is drawn even when only one point exists and no line or
        // fill is drawn.
        drawCircle(Vermilion, radius = 4.5f * density, center = coords.last())
    }
}
