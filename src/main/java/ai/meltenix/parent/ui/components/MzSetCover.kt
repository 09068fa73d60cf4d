/*
 * Draws a square, card-rounded placeholder cover. The variant string picks the block and text
 * colors, and the label's size is scaled from the box size so it fits any requested size.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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

/**
 * 集合封面占位：按 variant 取实色块（vermilion / mist / 默认 ink）+ 居中衬线粗体字，
 * text 为空时显示"集"。
 */
@Composable
fun MzSetCover(text: String?, variant: String?, modifier: Modifier = Modifier, size: Dp = 56.dp) {
    // Variant matching is exact and case-sensitive; null or any unknown string falls back to ink.
    val bg = when (variant) { "vermilion" -> vermilion; "mist" -> mist; else -> ink }
    // Only the mist variant gets ink text; vermilion, ink and unknown variants all use paper.
    val fg = if (variant == "mist") ink else paper
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(MzRadius.card))
            .background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // Font size is 32% of the box side, read as sp. For example, the default 56.dp gives about
        // 17.9sp.
        Text(
            text = text ?: "集",
            color = fg,
            fontSize = (size.value * 0.32f).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
    }
}
