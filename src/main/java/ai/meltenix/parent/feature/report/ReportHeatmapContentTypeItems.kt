/*
 * Adapts a per-cell contentType lambda to the index-based form a lazy grid uses, looking each cell
 * up in items.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell

/** 按索引取出热力格后交给 [contentType] 计算内容类型。 */
internal class ReportHeatmapContentTypeItems(
    private val contentType: (HeatmapCell) -> Any?,
    private val items: List<HeatmapCell>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
