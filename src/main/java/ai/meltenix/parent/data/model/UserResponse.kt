/*
 * Wraps one User so kotlinx serialization can decode a response keyed by "user".
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class UserResponse(
    val user: User
)
