package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Adapts a per-item span function to the grid's index-based span callback, passing the span scope
 * through; an index outside items throws.
 */
private class ItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(access: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span(access, items[index])
    }
}
