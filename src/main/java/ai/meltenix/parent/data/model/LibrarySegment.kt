/*
 * Serializable library segment; count and the stage and subject lists fall back to zero and empty
 * when absent from input.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LibrarySegment(
    val key: String,
    val label: String,
    val count: Int = 0,
    val stages: List<LibraryCount> = emptyList(),
    val subjects: List<LibraryCount> = emptyList(),
) {
    /**
     * Getter-only with no backing field, so kotlinx.serialization skips it; it always equals key.
     */
    val id: String get() = key
}
