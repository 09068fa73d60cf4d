package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

// -- Requests --

@Serializable
data class LockRequest(
    val locked: Boolean,
)
