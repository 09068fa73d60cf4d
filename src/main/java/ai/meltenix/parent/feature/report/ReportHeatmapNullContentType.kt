/*
 * Ignores its argument, so all items share one null content type.
 */
package ai.meltenix.parent.feature.report

/** 热力图条目的默认 contentType:对任意条目恒返回 null。 */
internal object ReportHeatmapNullContentType : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
