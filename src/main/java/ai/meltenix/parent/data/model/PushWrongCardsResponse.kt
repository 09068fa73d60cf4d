/*
 * Serializable response whose missing ok or pushed keys decode to their defaults, false and 0.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PushWrongCardsResponse(
    val ok: Boolean = false,
    val pushed: Int = 0,
)
