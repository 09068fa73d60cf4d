package ai.meltenix.parent.feature.scan

import kotlinx.serialization.Serializable

/** 设备门户 GET /scan 列出的一个 AP。 */
@Serializable
data class PortalAp(
    val ssid: String,
    val rssi: Int,
    val isOpen: Boolean,
)
