package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.data.model.User

// 我的页状态:profile / 设备与孩子 / 订阅
data class MineUiState(
    val loading: Boolean = true,
    /** 下拉刷新中 */
    val refreshing: Boolean = false,
    val user: User? = null,
    val familyName: String = "",
    val children: List<Child> = emptyList(),
    val devices: List<Device> = emptyList(),
    val rewardsCount: Int = 0,
    /** 导出完成后待 UI 打开的数据文件链接（消费后置空）。 */
    val exportUrl: String? = null,
)
