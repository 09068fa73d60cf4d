package ai.meltenix.parent.feature.mine

/** 锁机参数的 UI 状态，只给 UI 渲染。 */
data class LockUiState(
    val loading: Boolean = true,
    val deviceId: String? = null,
    val childName: String = "孩子",
    val dailyLimitMin: Int = 30,
    val usedTodayMin: Int = 0,
    val restIntervalMin: Int = 15,
    val nightEnabled: Boolean = true,
    val nightStart: String = "21:00",
    val nightEnd: String = "06:30",
    val bonusEnabled: Boolean = true,
    val bonusMin: Int = 10,
)
