/*
 * Serializable reward record; costPoints and redeemedCount default to zero when the input omits
 * them.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Reward(
    val id: String,
    val title: String,
    val costPoints: Int = 0,
    val redeemedCount: Int = 0,
)
