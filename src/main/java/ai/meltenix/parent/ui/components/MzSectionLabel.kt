/*
 * Renders a section label as a single Text in the stone theme color with the labelSmall style; the
 * caller's modifier is passed straight through to that Text.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.stone
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** 分区小标签：stone 色 labelSmall 小字。 */
@Composable
fun MzSectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(text = text, modifier = modifier, color = stone, style = MaterialTheme.typography.labelSmall)
}
