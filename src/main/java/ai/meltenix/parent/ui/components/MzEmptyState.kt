package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 空状态：一个极大的淡墨字 */
@Composable
fun MzEmptyState(title: String, modifier: Modifier = Modifier, glyph: String = "墨", subtitle: String? = null) {
    // Shows the glyph, the title and an optional subtitle stacked and centred, 12dp apart, with 48dp
    // above and below.
    Column(
        modifier = modifier.fillMaxWidth().padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The glyph is drawn at 15% ink alpha, so it reads as a faint watermark rather than text.
        Text(glyph, color = ink.copy(alpha = 0.15f), fontSize = 40.sp, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold)
        Text(title, color = stone, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
        // A null subtitle drops the third Text entirely, so no extra 12dp gap is added.
        if (subtitle != null) Text(subtitle, color = stone.copy(alpha = 0.7f), style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
    }
}
