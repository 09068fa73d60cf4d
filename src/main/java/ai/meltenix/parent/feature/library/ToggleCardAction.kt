/*
 * Binds one draft card to a no-argument callback that asks the view model to toggle that card's
 * expanded state.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 展开或收起卡片的 lambda */
internal class ToggleCardAction(
    val draftVm: DraftViewModel,
    val card: SetDraft.DraftCard,
) : () -> Unit {
    override fun invoke() {
        draftVm.toggleExpanded(card.id)
    }
}
