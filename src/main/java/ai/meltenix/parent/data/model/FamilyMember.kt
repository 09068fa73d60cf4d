package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** A parent in the family; role "owner" or another role, isMe marks the caller. */
@Serializable
data class FamilyMember(
    val id: String? = null,
    val name: String? = null,
    val role: String? = null,
    val isMe: Boolean = false,
)
