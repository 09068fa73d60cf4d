package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzCard
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.DetailCards(vm: LibrarySetViewModel, ui: State<LibrarySetUiState>) {
    // The pager is shown only when cards exist; otherwise the loading or empty content sits in a
    // flat card.
    if (ui.value.cards.isEmpty()) {
        MzCard(padding = 16.dp) {
            DetailCardContent(ui)
        }
    } else {
        EinkCardPreviewPager(
            cards = ui.value.cards,
            setTitle = ui.value.set?.title ?: "卡片集",
            audioPlayer = vm.audioPlayer,
        )
    }
}
