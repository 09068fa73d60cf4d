/*
 * Serializable request pairing a device code with a child identifier.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Encoded field names match the property names.
 */
@Serializable
data class BindDeviceRequest(val deviceCode: String, val childId: String)
