package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzEmptyState
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class EmptyStateItem(
    private val uiState: State<LibraryUiState>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // The message depends on whether a search is active, quoting the current query; otherwise
        // it shows the generic no-card-sets text.
        MzEmptyState(
            if (uiState.value.searching)
                "没有找到「${uiState.value.query}」相关的卡片集"
            else "这里还没有卡片集",
        )
    }
}
