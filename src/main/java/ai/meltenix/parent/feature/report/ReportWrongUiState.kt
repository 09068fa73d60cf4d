/*
 * Immutable screen state for the report's wrong cards: loading flags, child name, card items with
 * a total, and an optional share link.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.WrongCardItem

data class ReportWrongUiState(
    val loading: Boolean = true,
    /** 是否已完成过加载。 */
    val didLoad: Boolean = false,
    val childName: String = "",
    val total: Int = 0,
    val items: List<WrongCardItem> = emptyList(),
    val pushing: Boolean = false,
    /** 该家长账号下没有绑定孩子。 */
    val noChild: Boolean = false,
    /** 静默刷新中。 */
    val refreshing: Boolean = false,
    /** 分享链接。 */
    val shareUrl: String? = null
) {
    /**
     * Recomputed on every read by counting items flagged persistent; zero when items is empty.
     */
    val persistentCount: Int get() = items.count { it.persistent }
}
