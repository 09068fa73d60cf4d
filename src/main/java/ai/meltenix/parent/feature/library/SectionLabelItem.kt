package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzSectionLabel
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class SectionLabelItem(
    private val uiState: State<LibraryUiState>,
) {
    @Composable
    operator fun LazyGridItemScope.invoke() {
        // Reads uiState.value during composition, so the label recomposes whenever the library
        // state changes; the top padding of 4.dp separates it from the item above.
        MzSectionLabel(
            uiState.value.sectionLabel,
            Modifier.padding(top = 4.dp),
        )
    }
}
