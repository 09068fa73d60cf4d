package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class SetGridItem(
    private val items: List<Any?>,
    private val view: View,
    private val onOpenSet: (String) -> Unit,
) {
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The cast throws if items at this index is not a CardSetSummary, so only summaries may
        // occupy these positions.
        val summary = items[index] as CardSetSummary
        LibrarySetGridCard(summary) {
            // Haptic feedback fires before navigation, on every tap.
            Haptic.light(view)
            onOpenSet(summary.id)
        }
    }
}
