/*
 * Renders a full-width tappable button whose colors come from the chosen MzButtonStyle, mapped
 * through three when blocks into a fill, a content color and an optional border. On click it calls
 * Haptic.light with the current view and then the caller's onClick, and both are gated by a
 * combined enabled flag. The content slot swaps between a small spinner and the label, both tinted
 * with the same content color.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Ink25
import ai.meltenix.parent.ui.theme.Mist
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.Vermilion
import ai.meltenix.parent.ui.theme.White
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp

// 主按钮:52dp 高,按 style 取底色、前景色与描边;loading 时显示 spinner 且不可点,disabled 时 alpha 0.4。
@Composable
fun MzPrimaryButton(
    text: String,
    modifier: Modifier = Modifier,
    style: MzButtonStyle = MzButtonStyle.Ink,
    enabled: Boolean = true,
    loading: Boolean = false,
    onClick: () -> Unit,
) {
    val view = LocalView.current
    val shape = RoundedCornerShape(MzRadius.button)

    // Outline and VermilionOutline share a White fill, so only their border and content color tell
    // them apart.
    val bg: Color = when (style) {
        MzButtonStyle.Ink -> Ink
        MzButtonStyle.Vermilion -> Vermilion
        MzButtonStyle.Mist -> Mist
        MzButtonStyle.Outline, MzButtonStyle.VermilionOutline -> White
    }
    val fg: Color = when (style) {
        MzButtonStyle.Ink, MzButtonStyle.Vermilion -> Paper
        MzButtonStyle.Mist, MzButtonStyle.Outline -> Ink
        MzButtonStyle.VermilionOutline -> Vermilion
    }
    // Only the two outline styles get a 1.5dp stroke; every other style returns null and skips the
    // border modifier below.
    val border: BorderStroke? = when (style) {
        MzButtonStyle.Outline -> BorderStroke(1.5.dp, Ink25)
        MzButtonStyle.VermilionOutline -> BorderStroke(1.5.dp, Vermilion)
        else -> null
    }
    // Loading blocks clicks without dimming: alpha reads plain enabled, so enabled=true with
    // loading=true stays at full opacity yet ignores taps.
    val effectiveEnabled = enabled && !loading

    // Clip comes before background so the fill takes the rounded shape, and the border reuses the
    // same shape so its stroke follows those corners.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(52.dp)
            .alpha(if (enabled) 1f else 0.4f)
            .clip(shape)
            .background(bg)
            .let { m -> if (border != null) m.border(border, shape) else m }
            .clickableNoRipple(enabled = effectiveEnabled) {
                Haptic.light(view)
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = fg,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text = text,
                color = fg,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}
