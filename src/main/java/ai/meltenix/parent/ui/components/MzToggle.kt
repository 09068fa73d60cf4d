/*
 * Draws a pill-shaped switch whose track color and thumb position are both derived from the
 * caller's checked value and animate when it changes. A tap passes the flipped value up through
 * onChange; the switch holds no state of its own.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Mist
import ai.meltenix.parent.ui.theme.White
import ai.meltenix.parent.util.Haptic
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp

/** Animated on/off switch; a tap plays a light haptic and reports the flipped state. */
@Composable
fun MzToggle(
    checked: Boolean,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onChange: (Boolean) -> Unit,
) {
    // The host view is captured here so the click lambda can hand it to the haptic call.
    val view = LocalView.current
    val trackColor by animateColorAsState(if (checked) Ink else Mist, label = "mzToggleTrack")
    // On a 48dp track with a 24dp thumb, offset 2 spans 2–26dp and offset 22 spans 22–46dp,
    // leaving a 2dp margin on each side.
    val thumbX by animateDpAsState(if (checked) 22.dp else 2.dp, label = "mzToggleThumb")

    Box(
        modifier = modifier
            .size(width = 48.dp, height = 28.dp)
            .clip(CircleShape)
            .background(trackColor)
            .clickableNoRipple(enabled) {
                Haptic.light(view)
                // Only the negated value is reported; the thumb moves only once the caller passes
                // the new checked value back in.
                onChange(!checked)
            },
        contentAlignment = Alignment.CenterStart,
    ) {
        Box(
            modifier = Modifier
                .offset(x = thumbX)
                .size(24.dp)
                .clip(CircleShape)
                .background(White),
        )
    }
}
