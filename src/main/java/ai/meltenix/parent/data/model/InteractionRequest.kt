/*
 * Serializable request carrying an interaction type and optional points, defaulting to null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InteractionRequest(
    val type: String,
    val points: Int? = null,
)
