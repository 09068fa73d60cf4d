package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** `{ ok, childPoints }` */
@Serializable
data class RedeemRewardResponse(
    val ok: Boolean = false,
    val childPoints: Int? = null,
)
