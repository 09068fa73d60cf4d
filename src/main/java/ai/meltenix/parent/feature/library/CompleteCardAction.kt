/*
 * Binds one draft card to a no-argument callback that marks that card complete in the view model.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 完成卡片编辑的 lambda */
internal class CompleteCardAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : () -> Unit {
    override fun invoke() {
        draftVm.completeCard(card.id)
    }
}
