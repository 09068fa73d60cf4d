/*
 * Fills a column with a placeholder chosen by the loading flag of the given LibrarySetUiState: a
 * small centered progress spinner while loading, otherwise an empty-state message.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.DetailCardContent(ui: State<LibrarySetUiState>) {
    // Reading ui.value here subscribes this composable to the state, so a change to loading
    // recomposes the block.
    if (ui.value.loading) {
        Box(
            Modifier.fillMaxWidth().padding(vertical = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(strokeWidth = 2.dp, color = stone, modifier = Modifier.size(24.dp))
        }
    } else {
        MzEmptyState("暂无卡片", glyph = "集")
    }
}
