/*
 * Serializable wrapper for a list of Reward objects that decodes to an empty list when the rewards
 * field is missing.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class RewardsResponse(val rewards: List<Reward> = emptyList())
