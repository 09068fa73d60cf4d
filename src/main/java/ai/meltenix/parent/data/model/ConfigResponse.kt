/*
 * Serializable settings holding one guestLogin flag that defaults to false when absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ConfigResponse(
    val guestLogin: Boolean = false
)
