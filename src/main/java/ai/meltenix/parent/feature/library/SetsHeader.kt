package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzSectionLabel
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 卡片集网格的表头：当前标签或搜索的分区标题。 */
@Composable
fun SetsHeader(ui: LibraryUiState) {
    // Reads the label from the library state passed in, so the header recomposes whenever the
    // library state changes; the top padding of 4.dp separates it from the item above.
    MzSectionLabel(
        ui.sectionLabel,
        Modifier.padding(top = 4.dp),
    )
}
