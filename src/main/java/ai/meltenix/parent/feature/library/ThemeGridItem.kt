package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/**
 * Renders the theme grid as one lazy grid item, passing the browse callback through unchanged.
 */
private class ThemeGridItem(
    private val onOpenBrowse: (LibraryBrowseTarget) -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        ThemeGrid(onOpenBrowse)
    }
}
