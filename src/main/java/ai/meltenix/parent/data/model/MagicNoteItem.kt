/*
 * Serializable note card in which only front is required when decoding.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Absent optional fields take their defaults, so suggested becomes true.
 */
@Serializable
data class MagicNoteItem(
    val front: String,
    val back: String? = null,
    val example: String? = null,
    val suggested: Boolean = true,
    val figureKey: String? = null
)
