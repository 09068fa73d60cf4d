/*
 * Deserializes a notes result; any missing field defaults to null or an empty item list.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MagicNotesResponse(
    val sourceSummary: String? = null,
    val items: List<MagicNoteItem> = emptyList(),
    val suggestedTitle: String? = null,
)
