package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.Card
import ai.meltenix.parent.ui.components.MzCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** 卡片预览：有卡片时为墨水屏分页预览，否则为加载中 / 空状态卡。 */
@Composable
fun CardPreviewList(cards: List<Card>, vm: LibrarySetViewModel = hiltViewModel()) {
    // The same view model as the detail screen's (same back-stack entry); it supplies the loading
    // flag, the set title and the audio player.
    val ui = vm.ui.collectAsStateWithLifecycle()
    // The pager is shown only when cards exist; otherwise the loading or empty content sits in a
    // flat card.
    if (cards.isEmpty()) {
        // With no cards, DetailCardContent decides between the loading state and the empty state
        // from the same ui state.
        MzCard(padding = 16.dp) {
            DetailCardContent(ui)
        }
    } else {
        // Until the set has loaded, the title falls back to "卡片集".
        EinkCardPreviewPager(
            cards = cards,
            setTitle = ui.value.set?.title ?: "卡片集",
            audioPlayer = vm.audioPlayer,
        )
    }
}
