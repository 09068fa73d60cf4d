package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** A child as seen from the parent app. */
@Serializable
data class FamilyChildBrief(
    val id: String,
    val name: String? = null,
    val age: Int? = null,
    val online: Boolean = false
)
