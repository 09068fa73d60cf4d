package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * The signed-in parent. memberTier is null for a free user; memberExpiresAt is ISO-8601.
 */
@Serializable
data class User(
    val id: String,
    val name: String? = null,
    val phone: String? = null,
    val memberTier: String? = null,
    val memberExpiresAt: String? = null,
)
