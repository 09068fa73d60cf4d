package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft
import androidx.compose.runtime.Composer

/** 把卡片编辑项的全部参数转交给 setEditorScreenBody 的组合 lambda */
class SetEditorScreenComposable(
    val index: Int,
    val card: SetDraft.DraftCard,
    val expanded: Boolean,
    val isLast: Boolean,
    val count: Int,
    val onFrontChange: (String) -> Unit,
    val onBackChange: (String) -> Unit,
    val onExampleChange: (String) -> Unit,
    val onMixHintChange: (String) -> Unit,
    val onComplete: () -> Unit,
    val onToggle: () -> Unit,
    val onDelete: () -> Unit,
    val changed: Int,
    val defaults: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * Hands the composer and its change flags on unchanged, while changed and defaults go as
     * separate arguments so they are never confused with p2.
     */
    override fun invoke(p1: Composer, p2: Int) {
        return SetEditorScreenKt.setEditorScreenBody(

            index, card, expanded, isLast, count, onFrontChange, onBackChange, onExampleChange,
            onMixHintChange, onComplete, onToggle, onDelete, changed, defaults, p1,
            p2
        )
    }
}
