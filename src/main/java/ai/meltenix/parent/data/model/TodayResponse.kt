package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * "今日学习" 端点返回值.
 */
@Serializable
data class TodayResponse(
    val date: String? = null,
    val learned: Int = 0,
    val total: Int = 0,
    val correctRate: Double = 0.0,
    val minutes: Int = 0,
    val streakDays: Int = 0,
    val wrongCards: List<TodayWrongCard> = emptyList(),
    val wrongTotal: Int = 0,
    val device: TodayDevice? = null,
    val praiseSentToday: Boolean = false
)
