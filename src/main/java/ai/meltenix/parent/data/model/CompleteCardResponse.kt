/*
 * Holds the serialized card fields for a front; each field is nullable and stays null when its key
 * is absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CompleteCardResponse(
    val back: String? = null,
    val phonetic: String? = null,
    val example: String? = null,
    val mixHint: String? = null,
)
