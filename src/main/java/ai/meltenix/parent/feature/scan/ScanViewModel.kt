/*
 * Keeps the scan screen's state in one StateFlow and turns camera payloads or typed text into a
 * device-code lookup through the API. handleScanned and submitManual normalize the input and pass
 * it to resolve, while resolveWhenDeviceOnline polls the same lookup. The checking flag lets only
 * one lookup run at a time, and its job is held in resolveJob so that cancelOngoing can stop it.
 * Results go to resolvedCode or resolvedWifiSsid, which the UI clears through the consume methods.
 * Most failures show a toast and restart scanning.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.data.api.ApiError
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ScanViewModel @Inject constructor(
    private val api: MozhiApi,
) : ViewModel() {

    private val _ui = MutableStateFlow(ScanUiState())
    val ui: StateFlow<ScanUiState> = _ui.asStateFlow()

    /**
     * Set by both lookup paths and cleared only in cancelOngoing, so a finished job can stay
     * referenced here.
     */
    private var resolveJob: Job? = null

    fun cancelOngoing() {
        resolveJob?.cancel()
        resolveJob = null
        // No lookup runs any more, so a code entered later is looked up instead of being dropped.
        _ui.update { it.copy(checking = false) }
    }

    fun setPermission(granted: Boolean) {
        _ui.update { it.copy(permission = if (granted) CameraPermission.Granted else CameraPermission.Denied) }
        // Only a denial shows a toast, and manual entry stays available.
        if (!granted) ToastCenter.show("未授予相机权限，可手动输入设备码")
    }

    /** 与相机权限状态对齐 */
    fun refreshPermission(granted: Boolean) {
        // A grant always becomes Granted, and a state that was Granted drops to Denied. Any other
        // state is left as it is, so a refresh with false never marks a state that was never
        // Granted as Denied.
        _ui.update { cur ->
            when {
                granted -> cur.copy(permission = CameraPermission.Granted)
                cur.permission == CameraPermission.Granted -> cur.copy(permission = CameraPermission.Denied)
                else -> cur
            }
        }
    }

    fun markCameraUnavailable() {
        _ui.update { it.copy(cameraUnavailable = true) }
    }

    fun resumeScanning() {
        _ui.update { it.copy(scanningActive = true) }
    }

    fun consumeResolvedCode() {
        _ui.update { it.copy(resolvedCode = null) }
    }

    fun consumeResolvedWifiSsid() {
        _ui.update { it.copy(resolvedWifiSsid = null) }
    }

    fun dismissOfflineGuide() {
        // Closing the guide also turns the camera input back on.
        _ui.update { it.copy(scanningActive = true, offlineGuideShown = false) }
    }

    /** 相机扫码结果 */
    fun handleScanned(payload: String) {
        val cur = _ui.value
        // The camera delivers frames continuously, so payloads are dropped while scanning is
        // paused or a lookup is pending.
        if (!cur.scanningActive || cur.checking) return

        val code = ScanDeviceCode.extract(payload)
        if (code != null) {
            resolve(code, CodeSource.Camera)
            return
        }

        // A payload that is not a device code is tried as a provisioning link, and a payload that
        // matches neither is ignored without feedback.
        ProvisionLink.ssid(payload)?.let { ssid ->
            _ui.update { it.copy(scanningActive = false, resolvedWifiSsid = ssid) }
            return
        }
    }

    /** 手动输入的设备码 */
    fun submitManual(raw: String) {
        // When extraction fails, the trimmed and uppercased input is used, so " mz-ab12-cd34 " is
        // checked as "MZ-AB12-CD34".
        val normalized = ScanDeviceCode.extract(raw) ?: raw.trim().uppercase()
        if (!ScanDeviceCode.isValid(normalized)) {
            ToastCenter.show("设备码格式应为 MZ-XXXX-XXXX")
            return
        }
        resolve(normalized, CodeSource.Manual)
    }

    fun toggleTorch() {
        val cur = _ui.value
        // The torch toggles only while the camera is usable and scanning, whereas setTorch below
        // has no such guards.
        if (cur.permission != CameraPermission.Granted || cur.cameraUnavailable) return
        if (!cur.scanningActive) return
        _ui.update { it.copy(torchOn = !it.torchOn) }
    }

    fun setTorch(on: Boolean) {
        _ui.update { it.copy(torchOn = on) }
    }

    private fun resolve(deviceCode: String, source: CodeSource) {
        // This guard is needed because submitManual does not check checking itself.
        if (_ui.value.checking) return
        // The state flips synchronously before the launch, so handleScanned rejects frames at
        // once.
        _ui.update { it.copy(torchOn = false, checking = true, scanningActive = false) }
        resolveJob = viewModelScope.launch {
            try {
                // The returned value is not used, so a call that does not throw counts as success.
                api.lookupDevice(deviceCode)
                _ui.update { it.copy(checking = false, resolvedCode = deviceCode) }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so cancelOngoing never triggers an error toast.
                throw e
            } catch (e: Throwable) {
                val is404 = (e as? ApiError)?.code == "NOT_FOUND"
                // Only a camera scan that gets a 404 opens the offline guide through offlineGuideShown.
                // Manual input, and every other error, shows a toast and resumes scanning.
                if (source == CodeSource.Camera && is404) {
                    _ui.update { it.copy(checking = false, offlineGuideShown = true) }
                } else {
                    ToastCenter.show(ScanErrMsg.text(e, "设备码无效或已被绑定"))
                    _ui.update { it.copy(checking = false, scanningActive = true) }
                }
            }
        }
    }

    fun resolveWhenDeviceOnline(code: String) {
        if (_ui.value.checking) return
        _ui.update { it.copy(torchOn = false, checking = true, scanningActive = false) }
        resolveJob =
            viewModelScope.launch {
                // 设备联网前反复查询，临时性错误时间隔重试
                repeat(12) { attempt ->
                    try {
                        api.lookupDevice(code)
                        _ui.update { it.copy(checking = false, resolvedCode = code) }
                        return@launch
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Throwable) {
                        val apiE = e as? ApiError
                        // Not found, network failures and any HTTP status of 500 or above count as
                        // "not online yet" and are retried, while any other error ends the loop at
                        // once.
                        val pending =
                            apiE?.code == "NOT_FOUND" ||
                                apiE?.code == "NETWORK" ||
                                (apiE?.httpStatus ?: 0) >= 500
                        if (!pending) {
                            ToastCenter.show(ScanErrMsg.text(e, "设备码无效或已被绑定"))
                            _ui.update { it.copy(checking = false, scanningActive = true) }
                            return@launch
                        }
                        // With 12 attempts there are 11 waits, about 27.5 s plus request time, and
                        // no wait after the last try.
                        if (attempt < 11) delay(2500)
                    }
                }
                // This point is reached only when all 12 attempts stayed pending.
                ToastCenter.show("设备尚未联网成功，请稍后重试")
                _ui.update { it.copy(checking = false, scanningActive = true) }
            }
    }
}
