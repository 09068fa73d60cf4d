/*
 * Serializable child-profile payload in which age, defaulting to null, is the only omittable
 * field.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateChildRequest(
    val name: String,
    val avatar: String,
    val grade: Int,
    val age: Int? = null,
    val textbook: String,
    val focus: List<String>
)
