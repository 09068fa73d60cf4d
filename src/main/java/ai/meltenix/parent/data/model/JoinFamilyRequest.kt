/*
 * Serializable wrapper carrying a single required invite code string.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class JoinFamilyRequest(
    val inviteCode: String
)
