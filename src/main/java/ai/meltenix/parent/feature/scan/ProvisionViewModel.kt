/*
 * Sets up a device's Wi-Fi from the phone as a chain of suspend phases: join the device hotspot,
 * poll its portal until it answers, list nearby access points, submit the chosen one, then poll
 * until the device reports it is online. Each phase starts through the private launch helper,
 * which cancels the previous job, so only one phase at a time writes state. Phases call the next
 * one directly and publish stage, access point list, selection and device code through one state
 * flow. The portal client set by the join or manual path is read by every later phase.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.ui.components.ToastCenter
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.qualifiers.ApplicationContext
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

/**
 * 设备配网 ViewModel：编排 [DeviceHotspot]（加组）与 [ProvisionPortalClient]（HTTP），
 * 持有四类状态：
 *  1. 加组/扫描 2. 配网（submit）3. 设备连网（status 轮询 15×2s）4. 成功/失败。
 */
@HiltViewModel
class ProvisionViewModel @Inject constructor(
    @ApplicationContext context: Context,
) : ViewModel() {

    /** 设备热点加组句柄。 */
    private val hotspot = DeviceHotspot(context)

    /**
     * Bound to the joined network when the join succeeds, or built with null after a manual join;
     * submit and waiting return early while it is null.
     */
    private var portal: ProvisionPortalClient? = null

    /** 全部 suspend 阶段串行执行；重新 start/rescan/submit 时取消前一段，避免并发竞争。 */
    private var flowJob: Job? = null

    /** 防止重复 start。 */
    private var started: Boolean = false

    /** 配网是否被门户接受（submit 返回 success）；决定 15 轮未连定论时判成败。 */
    private var submitAccepted: Boolean = false

    private val _ui = MutableStateFlow(ProvisionUiState())
    val ui: StateFlow<ProvisionUiState> = _ui.asStateFlow()

    /**
     * 入口：传入设备热点 SSID 后调用。
     * 启动加组（Join）→ 扫描（Scan）阶段。
     */
    fun start(ssid: String) {
        // A second call is ignored even with another SSID, and the flag is never reset, so the
        // SSID stays fixed for this ViewModel.
        if (started) return
        started = true
        _ui.update { it.copy(ssid = ssid) }
        launch { runJoinPhase() }
    }

    /** 用户点选一条 Wi-Fi。 */
    fun selectAp(ssid: String) = _ui.update { it.copy(selectedSsid = ssid) }

    /** 用户在 ManualJoin 阶段确认「我已手动连上热点」。 */
    fun confirmManualJoined() {
        // Replaces any earlier client with one given no network, then goes straight to discovery
        // without another join attempt.
        portal = ProvisionPortalClient(null)
        launch { runDiscoveryPhase() }
    }

    /** 重新扫描附近 Wi-Fi。 */
    fun rescanAps() {
        launch { runDiscoveryPhase() }
    }

    /** 用户提交配网表单。 */
    fun submitSelected(password: String) {
        val targetSsid = _ui.value.selectedSsid ?: run {
            ToastCenter.show("请选择要连接的 Wi-Fi")
            return
        }
        // 开放网络放行；加密 AP 密码非空。
        val apOpen = _ui.value.aps.firstOrNull { it.ssid == targetSsid }?.isOpen ?: true
        if (!apOpen && password.isEmpty()) {
            ToastCenter.show("请输入 Wi-Fi 密码")
            return
        }
        launch { runSubmitPhase(targetSsid, password) }
    }

    /** 失败阶段点「重试」。 */
    fun retryFromFailure() {
        // 若已查到附近 AP（说明是已就绪后 submit 的失败），原样回 Form；否则重走加组。
        if (_ui.value.aps.isEmpty()) launch { runJoinPhase() }
        else _ui.update { it.copy(stage = ProvisionStage.Form) }
    }

    /** 用户主动取消（关闭 sheet / 返回上一页）。 */
    fun cancel() {
        // Cancelling stops any polling loop at its next delay or portal call; the stage is left as
        // it was.
        flowJob?.cancel()
        flowJob = null
        hotspot.release()
    }

    /**
     * viewModelScope is cancelled on clearing anyway; the hotspot is released here as well,
     * whatever stage was reached.
     */
    override fun onCleared() {
        super.onCleared()
        flowJob?.cancel()
        hotspot.release()
    }

    // ── 内部编排 ──

    private fun launch(block: suspend () -> Unit) {
        // Cancelling first keeps two phases from racing on _ui and portal; tapping rescan during
        // scanning restarts the 30-try loop.
        flowJob?.cancel()
        flowJob = viewModelScope.launch { block() }
    }

    /** 把门户 HTTP 调用包成 runCatching 返回值（取消向上抛，其余吞为 null）。 */
    private suspend fun <T> portalCall(block: suspend () -> T): T? = try {
        block()
    } catch (e: CancellationException) {
        // Rethrown so a cancelled phase stops, instead of a null being read as a failed request
        // and moving to the next stage.
        throw e
    } catch (_: Throwable) {
        null
    }

    private suspend fun runJoinPhase() {
        _ui.update { it.copy(stage = ProvisionStage.Joining) }
        val targetSsid = _ui.value.ssid

        // Joined binds the portal client to the returned network; NeedsManual stops here and waits
        // for confirmManualJoined.
        when (val res = hotspot.join(targetSsid)) {
            is DeviceHotspot.JoinResult.Joined -> {
                portal = ProvisionPortalClient(res.network)
                runDiscoveryPhase()
            }
            is DeviceHotspot.JoinResult.NeedsManual -> {
                _ui.update {
                    it.copy(
                        stage = ProvisionStage.ManualJoin,
                        joinFailureReason = res.reason,
                    )
                }
            }
        }
    }

    private suspend fun runDiscoveryPhase() {
        _ui.update { it.copy(stage = ProvisionStage.Scanning) }
        val client = portal ?: ProvisionPortalClient(null).also { portal = it }

        // 门户就绪：最多轮询 30 次每次 1s（约 30s 兜底）。
        var portalReady = false
        for (i in 0 until 30) {
            val status = portalCall { client.status() }
            if (status != null) {
                captureDeviceCode(status.deviceCode)
                portalReady = true
                break
            }
            // No wait after the last try, so a portal that never answers fails after 30 tries and
            // 29 one-second waits.
            if (i < 29) delay(1_000L)
        }
        if (!portalReady) {
            _ui.update {
                it.copy(
                    stage = ProvisionStage.Failed(
                        message = "连不上设备热点门户，请确认手机已连接「${it.ssid}」后重试",
                    ),
                )
            }
            return
        }

        // null 表示请求失败；空列表也算成功。
        val aps = portalCall { client.scanAps() }
        if (aps == null) {
            _ui.update {
                it.copy(stage = ProvisionStage.Failed(message = "获取附近 Wi-Fi 列表失败，请重试"))
            }
            return
        }

        // Deduplicated before the selection check below, so that check compares against the list
        // the form shows.
        val normalized = normalize(aps)
        _ui.update {
            // 重扫时已选 SSID 仍要在列表里，否则清空选择。
            val newSelected = if (normalized.any { ap -> ap.ssid == it.selectedSsid }) {
                it.selectedSsid
            } else {
                null
            }
            it.copy(stage = ProvisionStage.Form, aps = normalized, selectedSsid = newSelected)
        }
    }

    private suspend fun runSubmitPhase(targetSsid: String, password: String) {
        _ui.update { it.copy(stage = ProvisionStage.Submitting) }
        val client = portal ?: return
        // submit 返回 null（请求异常）时视为请求已发出、按「连网中」处理并进入轮询；
        // success 为 false 才是门户明确拒绝，展示错误回 Failed。
        val result = portalCall { client.submit(targetSsid, password) }
        // This path leaves submitAccepted false, so the waiting phase judges the result only by
        // its polls and any captured device code.
        if (result == null) {
            runWaitingPhase()
            return
        }
        if (!result.success) {
            val msg = result.error.ifEmpty { "设备连接 Wi-Fi 失败，请检查密码后重试" }
            _ui.update {
                it.copy(stage = ProvisionStage.Failed(message = msg))
            }
            return
        }
        // 配网已被接受，记下。
        submitAccepted = true

        // 进入设备连网阶段：轮询 status 看 staConnected（最多 15 次每次 2s）。
        runWaitingPhase()
    }

    private suspend fun runWaitingPhase() {
        _ui.update { it.copy(stage = ProvisionStage.WaitingDevice) }
        val client = portal ?: return

        var connected = false
        // 记录最后一次轮询门户是否有响应。
        var pollSucceeded = false
        // 15 tries with 14 two-second waits, about 28 seconds plus request time, ending early on
        // the first staConnected.
        for (i in 0 until 15) {
            val st = portalCall { client.status() }
            // Overwritten each round, so only the last poll counts: answers on rounds 1 to 14 but
            // none on round 15 leave it false.
            pollSucceeded = st != null
            if (st != null) {
                captureDeviceCode(st.deviceCode)
                if (st.staConnected) {
                    connected = true
                    break
                }
            }
            if (i < 14) delay(2_000L)
        }

        if (connected) {
            finishSuccess()
            return
        }

        // A reachable portal that never reported staConnected is a failure even if the submit was
        // accepted.
        if (pollSucceeded) {
            // 门户可达但 15×2s 内未确认联网（status 未报 staConnected）：判失败。
            _ui.update {
                it.copy(
                    stage = ProvisionStage.Failed(message = "设备未能连上所选 Wi-Fi，请检查密码后重试"),
                )
            }
        } else if (submitAccepted || _ui.value.deviceCode != null) {
            // 最后一次轮询没探到门户 HTTP，但 submit 已被接受（或 status 至少拿到过 device_code）：乐观推进。
            finishSuccess()
        } else {
            // 没探到门户 HTTP、且 submit 也没被接受：明确告知本机未能连上设备。
            _ui.update {
                it.copy(stage = ProvisionStage.Failed(message = "设备未确认联网，请重试"))
            }
        }
    }

    private fun finishSuccess() {
        _ui.update { it.copy(stage = ProvisionStage.Success) }
        hotspot.release()
    }

    private fun captureDeviceCode(code: String) {
        // Blank codes are skipped, so a later empty status never erases a code already captured.
        val trimmed = code.trim()
        if (trimmed.isNotEmpty()) {
            _ui.update { it.copy(deviceCode = trimmed) }
        }
    }

    /** 同 SSID 取 RSSI 较高者，再按 RSSI 降序。 */
    private fun normalize(aps: List<PortalAp>): List<PortalAp> {
        val bestBySsid = HashMap<String, PortalAp>()
        for (ap in aps) {
            if (ap.ssid.isEmpty()) continue
            val existing = bestBySsid[ap.ssid]
            val bestRssi = existing?.rssi
            // Strictly greater keeps the first of equal signals: A at -70, A at -50, B at -60
            // keeps A at -50.
            if (bestRssi == null || ap.rssi > bestRssi) bestBySsid[ap.ssid] = ap
        }
        // The example sorts to A -50 then B -60; ties follow HashMap iteration order.
        return bestBySsid.values.sortedByDescending { it.rssi }
    }
}
