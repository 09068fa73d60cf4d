/*
 * Draws a full-width rounded card whose fill, border and corner radius follow an MzCardStyle, then
 * lays the caller's content out in a top-aligned, start-aligned column. Style maps to colors
 * through two extension properties, and foreground is public so content can pick a matching text
 * color.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Content color that reads well on this card style's background. */
val MzCardStyle.foreground: Color
    get() = when (this) {
        MzCardStyle.White, MzCardStyle.Mist -> ink
        MzCardStyle.Ink, MzCardStyle.Vermilion -> paper
    }

/**
 * The when is exhaustive, so adding an MzCardStyle constant will not compile until it gets a fill
 * here.
 */
private val MzCardStyle.background: Color
    get() = when (this) {
        MzCardStyle.White -> white
        MzCardStyle.Mist -> mist
        MzCardStyle.Ink -> ink
        MzCardStyle.Vermilion -> vermilion
    }

/**
 * Ink cards default to MzRadius.hero; every other style uses MzRadius.card unless a radius is
 * passed.
 */
@Composable
fun MzCard(
    modifier: Modifier = Modifier,
    style: MzCardStyle = MzCardStyle.White,
    padding: Dp = 20.dp,
    radius: Dp = if (style == MzCardStyle.Ink) MzRadius.hero else MzRadius.card,
    content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(radius)
    // Clip comes before background so the fill stays inside the corners, and padding comes last so
    // it insets content without shrinking the fill or border.
    val baseMod = modifier
        .fillMaxWidth()
        .clip(shape)
        .background(style.background)
        .then(
            if (style == MzCardStyle.White) {
                Modifier.border(1.dp, inkBorder, shape)
            } else {
                Modifier
            }
        )
        .padding(padding)

    Column(
        modifier = baseMod,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
