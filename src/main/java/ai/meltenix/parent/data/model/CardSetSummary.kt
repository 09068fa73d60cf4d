package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * 知识包/卡组摘要。
 */
@Serializable
data class CardSetSummary(
    val id: String,
    val title: String,
    val subject: String? = null,
    val stage: String? = null,
    val stageLabel: String? = null,
    val grade: Int? = null,
    val cover: String? = null,
    val coverStyle: String? = null,
    val cardCount: Int = 0,
    val source: String? = null,
    val visibility: String? = null,
    val rating: Double? = null,
    val learnersCount: Int = 0,
    val badge: String? = null,
    val description: String? = null,
    val schedule: StudyTask? = null,
)
