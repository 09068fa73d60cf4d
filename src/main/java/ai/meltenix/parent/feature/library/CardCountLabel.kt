package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 编辑页列表中的卡片数量说明项 */
internal class CardCountLabel(
    val ui: State<DraftUiState>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
        if ((p3 and 0x11) == 16 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1022081124, p3, -1,
                    "ai.meltenix.parent.feature.library.SetEditorScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SetEditorScreen.kt:120)"
                )
            }
            // Reading ui.value here subscribes this label to the state, so the count updates when
            // cards are added or deleted; with no cards it shows 0.
            val count = ui.value.draft.cards.size
            val s = "\u5171 $count \u5f20 \u00b7 \u6b63\u53cd\u9762\u90fd\u586b\u5199\u624d\u4f1a\u751f\u6548"
            // The label spans the full row so that centred text is centred in the list rather than
            // within its own width.
            val modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
            Text(
                s,
                modifier = modifier,
                color = stone,
                fontSize = 11.sp,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
