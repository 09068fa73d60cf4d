/*
 * Serializable child-profile update whose fields all default to null, so callers set only the
 * values they change.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatchChildRequest(
    val name: String? = null,
    val avatar: String? = null,
    val grade: Int? = null,
    val age: Int? = null,
    val textbook: String? = null,
    val focus: List<String>? = null
)
