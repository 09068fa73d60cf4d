package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.TodayResponse
import kotlinx.serialization.Serializable

/** 今日页磁盘缓存：today 只属于 childId 这个孩子。 */
@Serializable
data class TodayCache(
    val childId: String? = null,
    val today: TodayResponse? = null,
    val children: List<Child> = emptyList(),
)
