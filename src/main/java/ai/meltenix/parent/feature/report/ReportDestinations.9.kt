package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.WrongCardItem
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.theme.InkBorder
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.White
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ReportWrongHeaderCard(total: Int, persistent: Int) {
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    // Both texts align by baseline, so the 40-size number and the 18sp label share
                    // one text baseline even though the row aligns to the top.
                    Text(total.toString(), style = MzNumberStyle(40), color = Paper, modifier = Modifier.alignByBaseline())
                    Text("张错题", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif, color = Paper,
                        modifier = Modifier.alignByBaseline().padding(start = 6.dp))
                }
                // With no persistent cards the count clause is dropped, so a zero is never shown.
                // For example, persistent = 3 prepends "其中 3 张持续易错 · ".
                Text(
                    if (persistent > 0) "其中 $persistent 张持续易错 · 已自动编入间隔复习计划" else "已自动编入间隔复习计划",
                    fontSize = 12.sp, color = Paper.copy(alpha = 0.6f),
                )
            }
            // The weighted spacer pushes the faint "误" glyph to the far end of the card whatever
            // the width of the text column.
            Spacer(Modifier.weight(1f))
            Text("误", fontSize = 56.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Serif,
                color = Paper.copy(alpha = 0.18f))
        }
    }
}
@Composable
private fun ReportWrongListCard(list: List<WrongCardItem>) {
    val shape = RoundedCornerShape(MzRadius.card)
    // Clipping comes before the background so the white fill takes the rounded shape. The border
    // reuses that shape so its corners match.
    Column(
        modifier = Modifier.fillMaxWidth().clip(shape).background(White).border(1.dp, InkBorder, shape),
        verticalArrangement = Arrangement.Top,
    ) {
        // Rows keep the list's order. An empty list draws only the bordered white box, with no
        // rows and no dividers.
        list.forEachIndexed { i, it ->
            // 1dp divider between consecutive rows
            if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(InkBorder))
            ReportWrongRow(it)
        }
    }
}
