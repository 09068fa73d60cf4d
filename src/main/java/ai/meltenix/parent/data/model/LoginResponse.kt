package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** The bearer token, and whether the account was just created. */
@Serializable
data class LoginResponse(
    val token: String,
    val isNew: Boolean = false,
)
