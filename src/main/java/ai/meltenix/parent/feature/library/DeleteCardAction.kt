/*
 * Binds one draft card to a no-argument callback that asks the view model to delete that card.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 删除卡片的 lambda */
internal class DeleteCardAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : () -> Unit {
    override fun invoke() {
        draftVm.deleteCard(card.id)
    }
}
