package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.TodayResponse

data class TodayUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val children: List<Child> = emptyList(),
    val currentChildId: String? = null,
    val today: TodayResponse? = null,
    val sync: TodaySyncState = TodaySyncState(),
    /** 无孩子档案时加载失败：显示重试。 */
    val loadFailed: Boolean = false,
) {
    val currentChild: Child? get() = children.firstOrNull { it.id == currentChildId }
}
