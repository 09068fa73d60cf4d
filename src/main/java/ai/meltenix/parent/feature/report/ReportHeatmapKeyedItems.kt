/*
 * Turns a per-cell key lambda into an index-to-key function by looking each index up in items.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell

/** 按索引取出热力格后交给 [key] 计算条目键。 */
internal class ReportHeatmapKeyedItems(
    private val key: (HeatmapCell) -> Any,
    private val items: List<HeatmapCell>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
