/*
 * Adds a click handler that shows no visual press indication, keeping one interaction source per
 * call site.
 */
package ai.meltenix.parent.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** Lightweight clickable with no ripple. */
fun Modifier.clickableNoRipple(enabled: Boolean = true, onClick: () -> Unit): Modifier = composed {
    // Remembered so the same source survives recompositions; composed gives each modified element
    // its own instance.
    val src = remember { MutableInteractionSource() }
    clickable(
        interactionSource = src,
        indication = null,
        enabled = enabled,
        onClick = onClick,
    )
}
