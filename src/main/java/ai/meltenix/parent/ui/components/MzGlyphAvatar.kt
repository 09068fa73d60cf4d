/*
 * Draws a circular avatar with one bold glyph, coloured according to the glyph itself. A null
 * glyph falls back to a default, and the background, text colour and font family are then chosen
 * by comparing the glyph with two literals.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 字符头像：圆形色底 + 居中粗体字。 */
@Composable
fun MzGlyphAvatar(glyph: String?, modifier: Modifier = Modifier, size: Dp = 40.dp) {
    // A null glyph falls back to this default glyph, which gets the vermilion background.
    val glyph = glyph ?: "宇"   // 后备字
    // Matching is by exact string, so any other glyph, including the default, gets the vermilion
    // background.
    val bg = when {
        glyph == "墨" -> ink        // 墨 → 墨底宣纸字
        glyph == "星" -> mist
        else -> vermilion
    }
    // Only the mist background takes ink text; every other background gets paper-coloured text.
    val fg = if (glyph == "星") ink else paper

    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // The font size is 45% of the avatar's dp value, so a 40dp avatar gives 18sp.
        Text(
            text = glyph,
            color = fg,
            fontSize = (size.value * 0.45f).sp,
            fontFamily = if (glyph == "墨") FontFamily.Serif else FontFamily.SansSerif,
            fontWeight = FontWeight.Bold,
        )
    }
}
