/*
 * Serializable reply: a missing ok decodes as false, a missing childPoints as null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InteractionResponse(
    val ok: Boolean = false,
    val childPoints: Int? = null,
)
