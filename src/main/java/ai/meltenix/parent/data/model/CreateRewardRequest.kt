/*
 * Serializable request body pairing a reward title with its point cost.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateRewardRequest(val title: String, val costPoints: Int)
