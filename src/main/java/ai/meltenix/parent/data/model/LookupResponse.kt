/*
 * Serializable wrapper whose only field is the looked-up Device.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LookupResponse(
    val device: Device
)
