package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization decodes input that omits any field;
 * usedTodayMin and the night times stay null when absent.
 */
@Serializable
data class ScreenTime(
    val dailyLimitMin: Int = 0,
    val usedTodayMin: Int? = null,
    val restIntervalMin: Int = 0,
    val nightEnabled: Boolean = true,
    val nightStart: String? = null,
    val nightEnd: String? = null,
    val bonusEnabled: Boolean = false,
    val bonusMin: Int = 0,
)
