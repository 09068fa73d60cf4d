/*
 * Holds screen-time settings for kotlinx serialization; night mode defaults to enabled while its
 * start and end times default to null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ScreenTimeRequest(
    val dailyLimitMin: Int,
    val restIntervalMin: Int,
    val nightEnabled: Boolean = true,
    val nightStart: String? = null,
    val nightEnd: String? = null,
    val bonusEnabled: Boolean,
    val bonusMin: Int,
)
