/*
 * Renders one card-set row of the browse list by index. Tapping the row plays a light haptic and
 * then passes the set's id to onOpenSet.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class LibraryBrowseSetItem(
    private val items: List<CardSetSummary>,
    private val view: View,
    private val onOpenSet: (String) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val set = items[index]
        // The lambda is remembered with view, onOpenSet and set as keys, so it is rebuilt only
        // when one of them changes.
        val onClick = remember(view, onOpenSet, set) {
            {
                Haptic.light(view)
                onOpenSet(set.id)
            }
        }
        LibrarySetListRow(set, onClick)
    }
}
