package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.ReportResponse
import kotlinx.serialization.Serializable

/** 报告缓存（kotlinx.serialization）。 */
@Serializable
data class ReportWeekCache(
    val report: ReportResponse,
    val childName: String,
    val childId: String? = null
)
