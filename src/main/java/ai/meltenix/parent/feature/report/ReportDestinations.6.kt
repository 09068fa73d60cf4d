package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.ink55
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Levels 0 to 2 map to rising ink shades; any other value, including negatives and anything above
 * 3, falls to full ink.
 */
fun reportLevelColor(level: Int): Color = when (level) {
    0 -> mist
    1 -> ink25
    2 -> ink55
    else -> ink
}

@Composable
private fun ReportActionRows(count: Int, onReport: () -> Unit, onExport: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(MzRadius.card))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(MzRadius.card)),
    ) {
        ReportActionRow("误", vermilion, "错题本（$count 张）", onReport)
        // A 1.dp inkBorder strip divides the two rows, matching the card's outer border width.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(inkBorder))
        ReportActionRow("出", ink, "导出周报 PDF", onExport)
    }
}

@Composable
private fun ReportActionRow(label: String, badgeColor: Color, title: String, onClick: () -> Unit) {
    val view = LocalView.current
    // The lambda is cached on view and onClick, so recomposition reuses the same click handler
    // until one of them changes; the haptic pulse always fires before onClick runs.
    val click = remember(view, onClick) { { Haptic.light(view); onClick() } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickableNoRipple(onClick = click)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(badgeColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, color = paper, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
        Text(title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // The weighted spacer takes the remaining width, pinning the chevron to the row's end
        // whatever the title length.
        Spacer(Modifier.weight(1f))
        ChevronRight()
    }
}

@Composable
private fun ChevronRight() {
    Canvas(Modifier.size(16.dp)) {
        val w = size.width
        val h = size.height
        // Points are fractions of the canvas, so the chevron scales with the 16.dp box: at 16.dp
        // it runs from 38% to 66% of the width and from 22% to 78% of the height, with the tip at
        // mid-height.
        val p = Path().apply {
            moveTo(w * 0.38f, h * 0.22f)
            lineTo(w * 0.66f, h * 0.50f)
            lineTo(w * 0.38f, h * 0.78f)
        }
        drawPath(
            p,
            color = stone,
            style = Stroke(width = 2f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}
