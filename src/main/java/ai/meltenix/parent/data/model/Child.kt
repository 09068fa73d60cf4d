package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * A child profile. Only id and name are required; the rest mirrors [CreateChildRequest].
 */
@Serializable
data class Child(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val grade: Int? = null,
    val age: Int? = null,
    val textbook: String? = null,
    val focus: List<String> = emptyList(),
    val points: Int = 0,
)
