package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.ReportResponse

/** 报告 UI 状态。 */
data class ReportUiState(
    val loading: Boolean = true,
    val didLoad: Boolean = false,
    val childName: String = "",
    val periodIndex: Int = 0,
    val report: ReportResponse? = null,
    val noChild: Boolean = false,
    val loadFailed: Boolean = false,
    val refreshing: Boolean = false,
    /** 分享链接 URL,可为 null。 */
    val shareUrl: String? = null,
)
