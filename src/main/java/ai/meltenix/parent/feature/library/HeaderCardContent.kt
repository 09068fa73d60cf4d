package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/** HeaderCard 的标签行：科目、年级、已有标签与添加标签按钮 */
internal class HeaderCardContent(
    val subjectLabel: String,
    val onCycleSubject: () -> Unit,
    val gradeLabel: String,
    val onCycleGrade: () -> Unit,
    val draft: SetDraft,
    val onAddTag: () -> Unit,
    val onRemoveTag: (String) -> Unit,
) : Function2<Composer, Int, Unit> {
    override fun invoke(p1: Composer, p2: Int) {
        // The low two bits equal to 2 mean nothing this lambda reads has changed, so while the
        // composer is skipping the whole group is reused.
        if ((p2 and 3) == 2 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1675850123, p2, -1,
                    "ai.meltenix.parent.feature.library.HeaderCard.<anonymous>.<anonymous> (SetEditorScreen.kt:202)"
                )
            }
            p1.startReplaceGroup(-606473848)
            // The subject click lambda is rebuilt only when onCycleSubject changes, so TagPill
            // gets the same instance across recompositions and can skip.
            val subjectChanged = p1.changed(onCycleSubject)
            var subjectValue = p1.rememberedValue()
            // Composer.Empty means this slot has never been filled, which is always the case on
            // first composition.
            if (subjectChanged || subjectValue === Composer.Empty) {
                subjectValue = { onCycleSubject() }
                p1.updateRememberedValue(subjectValue)
            }
            val onSubjectClick = subjectValue as () -> Unit
            p1.endReplaceGroup()
            SetEditorScreenKt.TagPill(subjectLabel, false, onSubjectClick, p1, 0, 2)

            p1.startReplaceGroup(-606471930)
            val gradeChanged = p1.changed(onCycleGrade)
            var gradeValue = p1.rememberedValue()
            if (gradeChanged || gradeValue === Composer.Empty) {
                gradeValue = { onCycleGrade() }
                p1.updateRememberedValue(gradeValue)
            }
            val onGradeClick = gradeValue as () -> Unit
            p1.endReplaceGroup()
            SetEditorScreenKt.TagPill(gradeLabel, false, onGradeClick, p1, 0, 2)

            p1.startReplaceGroup(-606470512)
            // Each tag gets its own group and remembered slot, so slots follow list position;
            // removing a tag shifts later tags into earlier slots.
            for (tag in draft.tags) {
                val label = "$tag \u2715"
                p1.startReplaceGroup(-229246585)
                // The key covers both the callback and the tag text, so a slot that now holds a
                // different tag gets a new lambda with the right tag captured.
                val tagChanged = p1.changed(onRemoveTag) or p1.changed(tag)
                var removeValue = p1.rememberedValue()
                if (tagChanged || removeValue === Composer.Empty) {
                    removeValue = { onRemoveTag(tag) }
                    p1.updateRememberedValue(removeValue)
                }
                val onRemoveClick = removeValue as () -> Unit
                p1.endReplaceGroup()
                SetEditorScreenKt.TagPill(label, false, onRemoveClick, p1, 0, 2)
            }
            p1.endReplaceGroup()

            // 标签少于 3 个时才显示添加按钮
            if (draft.tags.size < 3) {
                // The add button's group exists only while fewer than 3 tags are shown, so its
                // remembered lambda is dropped once the limit is reached.
                p1.startReplaceGroup(-606464638)
                val addChanged = p1.changed(onAddTag)
                var addValue = p1.rememberedValue()
                if (addChanged || addValue === Composer.Empty) {
                    addValue = { onAddTag() }
                    p1.updateRememberedValue(addValue)
                }
                val onAddClick = addValue as () -> Unit
                p1.endReplaceGroup()
                SetEditorScreenKt.TagPill("\uff0b \u6807\u7b7e", true, onAddClick, p1, 54, 0)
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
