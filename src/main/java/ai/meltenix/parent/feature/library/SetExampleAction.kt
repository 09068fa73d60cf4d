/*
 * Binds one draft card to a one-string callback that passes new example text to the view model,
 * keyed by the card's id.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 修改卡片例句的 lambda */
internal class SetExampleAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : (String) -> Unit {
    override fun invoke(text: String) {
        draftVm.setExample(card.id, text)
    }
}
