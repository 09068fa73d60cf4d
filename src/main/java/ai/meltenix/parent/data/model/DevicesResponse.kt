/*
 * Serializable wrapper for Device entries under "devices"; a missing field decodes as an empty
 * list.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class DevicesResponse(val devices: List<Device> = emptyList())
