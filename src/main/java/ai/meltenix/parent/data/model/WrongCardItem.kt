/*
 * Serializable card record with a wrong count, weekly and persistent flags, and optional text
 * fields.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * When decoding, only cardId and front must be present; other fields fall back to their defaults.
 */
@Serializable
data class WrongCardItem(
    val cardId: String,
    val front: String,
    val back: String? = null,
    val phonetic: String? = null,
    val wrongCount: Int = 0,
    val hint: String? = null,
    val addedThisWeek: Boolean = false,
    val persistent: Boolean = false
) {
    // Alias of cardId
    val id: String get() = cardId
}
