package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Card payload. Only [front] is required; the other fields are optional.
 */
@Serializable
data class CardInput(
    val front: String,
    val back: String? = null,
    val phonetic: String? = null,
    val example: String? = null,
    val mixHint: String? = null,
    val figureKey: String? = null,
)
