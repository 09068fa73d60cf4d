package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** 编辑页列表的头部项，显示 HeaderCard */
internal class SetEditorHeaderItem(
    val draftVm: DraftViewModel,
    val ui: State<DraftUiState>,
    val tagInput: MutableState<String>,
    val showTagAlert: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        // With mask 0x11, a value of 16 means the scope and state flags report no change, so a
        // skipping composer reuses the previous output.
        if ((p3 and 0x11) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -556425060, p3, -1,
                    "ai.meltenix.parent.feature.library.SetEditorScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SetEditorScreen.kt:88)"
                )
            }
            // Reading ui.value here subscribes this item to draft changes, so it recomposes
            // whenever the UI state changes.
            val draft = ui.value.draft
            val subjectLabel = draftVm.subjectLabel
            val gradeLabel = draftVm.gradeLabel

            p2.startReplaceGroup(2020081525)
            // All four draftVm lambdas are keyed on the ViewModel instance only, so they are
            // rebuilt only when a different draftVm is passed.
            val titleChanged = p2.changedInstance(draftVm)
            var titleValue = p2.rememberedValue()
            if (titleChanged || titleValue === Composer.Empty) {
                titleValue = { it: String -> draftVm.setTitle(it) }
                p2.updateRememberedValue(titleValue)
            }
            val onTitleChange = titleValue as (String) -> Unit
            p2.endReplaceGroup()

            p2.startReplaceGroup(2020083671)
            val subjectChanged = p2.changedInstance(draftVm)
            var subjectValue = p2.rememberedValue()
            if (subjectChanged || subjectValue === Composer.Empty) {
                subjectValue = { draftVm.cycleSubject() }
                p2.updateRememberedValue(subjectValue)
            }
            val onCycleSubject = subjectValue as () -> Unit
            p2.endReplaceGroup()

            p2.startReplaceGroup(2020085813)
            val gradeChanged = p2.changedInstance(draftVm)
            var gradeValue = p2.rememberedValue()
            if (gradeChanged || gradeValue === Composer.Empty) {
                gradeValue = { draftVm.cycleGrade() }
                p2.updateRememberedValue(gradeValue)
            }
            val onCycleGrade = gradeValue as () -> Unit
            p2.endReplaceGroup()

            p2.startReplaceGroup(2020087862)
            val removeChanged = p2.changedInstance(draftVm)
            var removeValue = p2.rememberedValue()
            if (removeChanged || removeValue === Composer.Empty) {
                removeValue = { it: String -> draftVm.removeTag(it) }
                p2.updateRememberedValue(removeValue)
            }
            val onRemoveTag = removeValue as (String) -> Unit
            p2.endReplaceGroup()

            p2.startReplaceGroup(2020089859)
            // This slot has no key and is filled only once; the lambda keeps the tagInput and
            // showTagAlert from the first composition even if later ones pass different state
            // objects.
            var addValue = p2.rememberedValue()
            if (addValue === Composer.Empty) {
                // 清空标签输入并打开标签对话框
                addValue = {
                    tagInput.value = ""
                    showTagAlert.value = true
                }
                p2.updateRememberedValue(addValue)
            }
            val onAddTag = addValue as () -> Unit
            p2.endReplaceGroup()

            // The number passed after the composer is a bit mask of change flags for HeaderCard's
            // parameters.
            SetEditorScreenKt.HeaderCard(
                draft, subjectLabel, gradeLabel,
                onTitleChange, onCycleSubject, onCycleGrade, onRemoveTag,
                onAddTag, p2, 12582912
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
