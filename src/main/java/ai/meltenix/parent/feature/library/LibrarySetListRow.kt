/*
 * Draws one card set as a tappable row. The subject cover sits on the left, the title and card
 * count with source in a middle column that takes the spare width, and the learners count on the
 * right. LibraryFormat turns the source and the learners number into display text.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 浏览列表的一行：学科封面 + 标题 / 张数与来源 / 学习人数，与首页网格卡同样的信息。 */
@Composable
fun LibrarySetListRow(set: CardSetSummary, onClick: () -> Unit) {
    // The same rounded shape clips the background and draws the border, and the tap area sits
    // inside the clip, outside the inner padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(16.dp))
            .clickableNoRipple(onClick = onClick)
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MzSubjectCover(set.subject, size = 48.dp)
        // weight(1f) gives the column all the width left after the cover and the learners text, so
        // a long title is cut to one line with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(set.title, color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The card count is shown raw; only the source goes through LibraryFormat.
            Text(
                "${set.cardCount} 词 · ${LibraryFormat.source(set.source)}",
                color = stone,
                fontSize = 11.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // As on the grid card, a zero count hides the learners line.
        if (set.learnersCount > 0) {
            Text("${LibraryFormat.learners(set.learnersCount)}人加入学习", color = vermilion, fontSize = 11.sp)
        }
    }
}
