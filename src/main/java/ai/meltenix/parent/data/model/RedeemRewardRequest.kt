package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** Request body `{ childId }` for redeeming a reward */
@Serializable
data class RedeemRewardRequest(
    val childId: String,
)
