/*
 * Closed set of provisioning stages, declared as a sealed interface so a when over it can be
 * exhaustive without an else branch.
 */
package ai.meltenix.parent.feature.scan

sealed interface ProvisionStage {
    data object Form : ProvisionStage                                   // 填写本地 WiFi
    data object Joining : ProvisionStage                                // 加入设备热点
    data object ManualJoin : ProvisionStage                             // 自动加入失败：手动选择热点重试
    data object Submitting : ProvisionStage                             // 提交配网中
    data object WaitingDevice : ProvisionStage                          // 等设备联网确认
    data object Success : ProvisionStage                                // 完成
    /**
     * The only stage that carries data; two Failed values are equal when their messages match.
     */
    data class Failed(val message: String) : ProvisionStage             // 失败可重试
    data object Scanning : ProvisionStage                               // 相机扫码识别中
}
