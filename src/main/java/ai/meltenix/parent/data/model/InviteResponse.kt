/*
 * Serializable holder for an invite code and an optional expiry string; expiresAt defaults to
 * null, so input without that field still decodes.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class InviteResponse(
    val inviteCode: String,
    val expiresAt: String? = null
)
