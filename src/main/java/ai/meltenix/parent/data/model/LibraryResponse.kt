/*
 * Serializable list of card set summaries plus a total, defaulting to empty and zero.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LibraryResponse(
    val sets: List<CardSetSummary> = emptyList(),
    val total: Int = 0,
)
