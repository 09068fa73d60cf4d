/*
 * Adapts a per-cell span lambda to the index-based form a lazy grid calls, passing the grid's span
 * scope through unchanged.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** 按索引取出热力格后交给 [span] 计算所占列数。 */
internal class ReportHeatmapSpanItems(
    private val span: (LazyGridItemSpanScope, HeatmapCell) -> GridItemSpan,
    private val items: List<HeatmapCell>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The index must lie within items, or the list lookup throws before span runs.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
