/*
 * Serializable wrapper for library segments; a missing list decodes as empty.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LibraryCategories(
    val segments: List<LibrarySegment> = emptyList(),
)
