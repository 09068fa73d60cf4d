/*
 * Serializable request body for a new set, where grade, tags and cards fall back to null or empty
 * lists when omitted.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateSetRequest(
    val title: String,
    val subject: String,
    val grade: Int? = null,
    val tags: List<String> = emptyList(),
    val visibility: String,
    val source: String,
    val cards: List<CardInput> = emptyList(),
)
