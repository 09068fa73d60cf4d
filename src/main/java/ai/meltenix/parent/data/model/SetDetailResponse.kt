package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** A card set with its cards. */
@Serializable
data class SetDetailResponse(
    val set: CardSetSummary,
    val cards: List<Card> = emptyList(),
)
