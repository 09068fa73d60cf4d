package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ItemContent(
    private val items: List<Any?>,
    private val draftVm: DraftViewModel,
    private val uiDelegate: State<DraftUiState>,
) {
  @Composable
  operator fun invoke(itemIndex: Int) {
    // Every item at this index must be a DraftCard, or the cast throws.
    val card = items.get(itemIndex) as SetDraft.DraftCard
    // The row number comes from the current draft, not the list position; a card missing from the
    // draft gets 0.
    val index = uiDelegate.value.draft.cards.indexOfFirst { it.id == card.id }.coerceAtLeast(0)
    val expanded = card.id in uiDelegate.value.expandedIds
    val loading = card.id in uiDelegate.value.aiLoadingIds
    val extCount = draftVm.extCount(card)
    // Each callback captures this card, so edits always target the card this row shows.
    EditorCardRow(
        index,
        card,
        expanded,
        loading,
        extCount,
        { draftVm.updateWord(card, it) },
        { draftVm.updateMeaning(card, it) },
        { draftVm.updateSentence(card, it) },
        { draftVm.updateImage(card, it) },
        { draftVm.flipExpand(card) },
        { draftVm.generateText(card) },
        { draftVm.removeCard(card) },
    )
  }
}
