/*
 * Serializable status with a connected flag, IP and device code; the defaults let JSON with
 * missing keys still decode.
 */
package ai.meltenix.parent.feature.scan

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PortalStatus(
    @SerialName("sta_connected") val staConnected: Boolean = false,
    val ip: String = "",
    @SerialName("device_code") val deviceCode: String = "",
)
