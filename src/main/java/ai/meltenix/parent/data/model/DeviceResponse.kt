/*
 * Serializable wrapper that carries one Device under a "device" field.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DeviceResponse(val device: Device)
