/*
 * Draws a capsule track with an animated capsule fill on top, sizing the fill from the measured
 * track width that BoxWithConstraints exposes as maxWidth.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.Vermilion
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// 进度条:胶囊形,默认 8dp 高,paper 25% 底 + vermilion 填充。
// 填充宽度按动画后的 progress(限制在 0..1)占满可用宽度,最少为一个高度。
@Composable
fun MzProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    color: Color = Vermilion,
    trackColor: Color = Paper.copy(alpha = 0.25f),
    height: Dp = 8.dp,
) {
    // The target is clamped before animating, so progress 1.3 animates to 1 and -0.2 to 0, and
    // changes move smoothly instead of jumping.
    val animated by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        label = "mzProgress",
    )
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .clip(CircleShape)
            .background(trackColor),
    ) {
        // The floor of one height keeps the fill a full circle at low progress: with a 200dp
        // track, 8dp height and progress 0.02, 4dp is raised to 8dp, so some fill always shows.
        val fillWidth = (maxWidth * animated).coerceAtLeast(height)
        Box(
            modifier = Modifier
                .width(fillWidth)
                .fillMaxHeight()
                .clip(CircleShape)
                .background(color),
        )
    }
}
