/*
 * Serializable request body carrying a device's new name, which is required and cannot be null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatchDeviceRequest(
    val name: String
)
