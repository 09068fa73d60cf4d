/*
 * Binds one draft card to a one-string callback that passes new mix-hint text to the view model,
 * keyed by the card's id.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 修改卡片混淆提示的 lambda */
internal class SetMixHintAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : (String) -> Unit {
    override fun invoke(text: String) {
        draftVm.setMixHint(card.id, text)
    }
}
