package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** A card the child often gets wrong, as today's summary lists it. */
@Serializable
data class TodayWrongCard(
    val cardId: String? = null,
    val front: String,
    val hint: String? = null,
    val wrongCount: Int = 0,
)
