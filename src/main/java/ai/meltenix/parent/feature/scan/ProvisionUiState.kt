/*
 * Immutable provisioning screen state whose defaults begin at the Joining stage rather than Form,
 * with an empty SSID and access point list.
 */
package ai.meltenix.parent.feature.scan

data class ProvisionUiState(
    val stage: ProvisionStage = ProvisionStage.Joining,
    val ssid: String = "",
    val aps: List<PortalAp> = emptyList(),
    val selectedSsid: String? = null,        // ManualJoin 选中项
    val joinFailureReason: String? = null,   // Joining 失败原因
    val deviceCode: String? = null,          // 设备码
)
