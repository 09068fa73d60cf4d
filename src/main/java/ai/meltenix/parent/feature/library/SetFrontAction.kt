/*
 * Binds one draft card to a one-string callback that passes new front-side text to the view model,
 * keyed by the card's id.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 修改卡片正面内容的 lambda */
internal class SetFrontAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : (String) -> Unit {
    override fun invoke(text: String) {
        draftVm.setFront(card.id, text)
    }
}
