package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** 编辑页列表中的添加卡片按钮项 */
internal class AddCardItem(
    val draftVm: DraftViewModel,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if ((p3 and 0x11) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    2071453125, p3, -1,
                    "ai.meltenix.parent.feature.library.SetEditorScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SetEditorScreen.kt:117)"
                )
            }
            p2.startReplaceGroup(2020126450)
            // The add lambda is keyed on the draftVm instance, so a new ViewModel gets a fresh
            // lambda and AddCardButton can skip while the instance stays the same.
            val addChanged = p2.changedInstance(draftVm)
            var addValue = p2.rememberedValue()
            if (addChanged || addValue === Composer.Empty) {
                addValue = { draftVm.addCard() }
                p2.updateRememberedValue(addValue)
            }
            val onAddCard = addValue as () -> Unit
            p2.endReplaceGroup()
            // A flag value of 0 reports no parameter as known to be stable or unchanged, so
            // AddCardButton compares onAddCard itself.
            SetEditorScreenKt.AddCardButton(onAddCard, p2, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
