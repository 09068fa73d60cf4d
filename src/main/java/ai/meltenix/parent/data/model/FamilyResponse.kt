package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** Response of `GET family`: its members and children. */
@Serializable
data class FamilyResponse(
    val family: Family? = null,
    val members: List<FamilyMember> = emptyList(),
    val children: List<FamilyChildBrief> = emptyList(),
)
