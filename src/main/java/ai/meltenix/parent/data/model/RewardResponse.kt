/*
 * Serializable wrapper holding exactly one Reward, which has no default and so must be present
 * when decoding.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardResponse(
    val reward: Reward,
)
