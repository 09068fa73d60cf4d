/*
 * Holds one card's text and media fields, where only front is required and every other field
 * defaults to null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * The defaults let decoded input leave out any field except front.
 */
@Serializable
data class Card(
    val id: String? = null,
    val front: String,
    val back: String? = null,
    val phonetic: String? = null,
    val example: String? = null,
    val mixHint: String? = null,
    val latex: String? = null,
    val formulaUrl: String? = null,
    val formulaText: String? = null,
    val audioUrl: String? = null,
    val ord: Int? = null
)
