package ai.meltenix.parent.feature.scan

// 扫码页 UI 状态：权限/相机可用性/手电/校验/扫码开关/识别结果/离线引导。
// [resolvedWifiSsid]：扫码解析出的预填热点名。
data class ScanUiState(
    val permission: CameraPermission = CameraPermission.Undetermined,
    val cameraUnavailable: Boolean = false,
    val torchOn: Boolean = false,
    val checking: Boolean = false,
    val scanningActive: Boolean = true,
    val resolvedCode: String? = null,
    // 预填热点；null=无预填。
    val resolvedWifiSsid: String? = null,
    // 是否显示离线引导弹窗。
    val offlineGuideShown: Boolean = false,
)
