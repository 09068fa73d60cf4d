package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.WrongCardItem
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// --- 错题清单 ---

/** 正面 + 错 N 次；持续易错徽章；释义 · 音标；提示气泡。 */
@Composable
private fun ReportWrongRow(item: WrongCardItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                item.front,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.SemiBold,
                fontSize = 17.sp,
                color = ink,
                modifier = Modifier.alignByBaseline()
            )
            if (item.persistent) {
                Spacer(Modifier.width(8.dp))
                // The badge aligns by its inner Text's baseline, so it sits on the same text line
                // as the front and the count despite its padding and border.
                Box(
                    modifier = Modifier
                        .alignByBaseline()
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, vermilion.copy(alpha = 0.8f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text("持续易错", fontSize = 11.sp, color = vermilion, fontWeight = FontWeight.Medium)
                }
            }
            // The weighted spacer pushes the count to the right edge, and its 8.dp minimum keeps a
            // gap when a long front or the badge fills the row.
            Spacer(Modifier.widthIn(min = 8.dp).weight(1f))
            Text(
                "错 ${item.wrongCount} 次",
                modifier = Modifier.alignByBaseline(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = vermilion
            )
        }

        val meta = wrongMetaLine(item)
        if (meta != null) {
            Text(meta, fontSize = 12.sp, color = stone)
        }

        // A hint of only whitespace counts as absent, so no empty mist bubble is drawn.
        val hint = item.hint?.trim()
        if (!hint.isNullOrEmpty()) {
            Text(
                text = hint,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                color = ink,
                textAlign = TextAlign.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(mist)
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}

private fun wrongMetaLine(item: WrongCardItem): String? {
    // Back and phonetic are trimmed and blank ones dropped, so "cat" with phonetic "  " gives
    // "cat" alone, with no dangling separator.
    val parts = listOfNotNull(
        item.back?.trim(),
        item.phonetic?.trim(),
    ).filter { it.isNotEmpty() }
    // Returns null when both are missing or blank, so the caller emits no empty meta row.
    return if (parts.isEmpty()) null else parts.joinToString(" · ")
}

// ---------------------------------------------------------------------------
// share
// ---------------------------------------------------------------------------

private fun shareReportUrl(ctx: Context, url: String) {
    // Only the URL is sent as plain text, so any receiving app gets a bare link.
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, url)
    }
    // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context such as the application
    // context, which would otherwise throw when starting an activity.
    ctx.startActivity(Intent.createChooser(send, "分享周报").apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
}
