package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** Request body `{ phone, code, timezone }` for SMS login. */
@Serializable
data class LoginRequest(
    val phone: String,
    val code: String,
    val timezone: String,
)
