/*
 * Backs the screen-time and remote-lock settings for the current child's device. All screen state
 * lives in one StateFlow of LockUiState. restoreCache fills it from the cached profile, and load
 * replaces it with the server's profile and refreshes that cache. Each setter changes the state
 * locally, then schedules a debounced push of the whole settings set. An edit counter lets load
 * drop server data that would overwrite newer local edits, and a failed push triggers a silent
 * reload to resync.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.LockRequest
import ai.meltenix.parent.data.model.MeResponse
import ai.meltenix.parent.data.model.ScreenTime
import ai.meltenix.parent.data.model.ScreenTimeRequest
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class LockViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(LockUiState())
    val ui: StateFlow<LockUiState> = _ui.asStateFlow()

    /** 是否还有本地编辑没推到服务端。 */
    private var pendingPush = false
    /**
     * Holds the debounced push coroutine; each new edit cancels it, so only the last edit within
     * 400 ms reaches push.
     */
    private var pushTask: Job? = null
    /** 要推送的本地编辑次数；load 回来时若期间有过编辑，就不拿服务端数据覆盖它。 */
    private var edits = 0

    // 离开页面时的兜底推送（见 flushPendingPush）：跟 viewModelScope 拆开，
    // 这样就算 viewModelScope 被取消，这一次推送也不受影响。
    private val flushScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // 冷启动秒开：先把上次的状态（来自 SessionStore 缓存的 MeResponse）
        // 同步刷到 ui，再异步静默走 load() 拿最新——首屏无需等网络，可以直接展示。
        restoreCache()
        load(true)
    }

    /**
     * 进页面 0 网络就把上次的状态铺满 UI。load 拿到新数据后会再 applyState 一次（其间没有本地编辑时）。
     */
    private fun restoreCache() {
        val cached: MeResponse = sessionStore.cachedMe ?: return
        val current = sessionStore.resolveCurrentChild(cached.children)
        // Prefers the device bound to the resolved child, otherwise the first device; with no
        // devices the id stays null, so setters and lockNow later stop with a toast.
        val device = cached.devices.firstOrNull { it.childId == current?.id } ?: cached.devices.firstOrNull()
        applyState(device?.id, current?.name, device?.screenTime)
    }

    /**
     * @param silent true 代表静默刷新（保存推送后的校准），不要把 loading 闪起来，
     *   否则用户刚调完滑块就会看到一次"读条"闪烁。
     */
    fun load(silent: Boolean = false) {
        if (!silent) _ui.value = _ui.value.copy(loading = true)
        // Snapshot of the edit counter: if it is 3 here and the user moves a slider during the
        // request, edits becomes 4 and the response is not applied; only loading is cleared.
        val editsAtStart = edits
        viewModelScope.launch {
            runCatching {
                api.getMe()
            }.onSuccess { me ->
                // 顺手把整份 MeResponse 写进 SessionStore 缓存，下次冷启动就走 restoreCache 秒开。
                sessionStore.cachedMe = me
                val current = sessionStore.resolveCurrentChild(me.children)
                val device = me.devices.firstOrNull { it.childId == current?.id } ?: me.devices.firstOrNull()
                // An edit made while this request was in flight wins over the older server values.
                if (edits == editsAtStart) applyState(device?.id, current?.name, device?.screenTime)
                else _ui.value = _ui.value.copy(loading = false)
            }.onFailure { e ->
                if (e is kotlinx.coroutines.CancellationException) throw e
                _ui.value = _ui.value.copy(loading = false)
                ToastCenter.show(e.message ?: "出错了")
            }
        }
    }

    /**
     * Null inputs fall back to fixed defaults; for example, a missing ScreenTime gives a 30-minute
     * daily limit, a 15-minute rest interval and a 21:00–06:30 night window.
     */
    private fun applyState(deviceId: String?, childName: String?, st: ScreenTime?) {
        _ui.value = _ui.value.copy(
            loading = false,
            deviceId = deviceId,
            childName = childName ?: "孩子",
            dailyLimitMin = st?.dailyLimitMin ?: 30,
            usedTodayMin = st?.usedTodayMin ?: 0,
            restIntervalMin = st?.restIntervalMin ?: 15,
            nightEnabled = st?.nightEnabled ?: true,
            nightStart = st?.nightStart ?: "21:00",
            nightEnd = st?.nightEnd ?: "06:30",
            bonusEnabled = st?.bonusEnabled ?: true,
            bonusMin = st?.bonusMin ?: 10,
        )
    }

    // ── Setters: 本地先改，再经 edit 推送到服务端 ─
    fun setDailyLimit(value: Int) = edit { it.copy(dailyLimitMin = value) }
    fun setRestInterval(value: Int) = edit { it.copy(restIntervalMin = value) }
    fun setNightEnabled(value: Boolean) = edit { it.copy(nightEnabled = value) }
    fun setNight(start: String, end: String) = edit { it.copy(nightStart = start, nightEnd = end) }
    fun setBonusEnabled(value: Boolean) = edit { it.copy(bonusEnabled = value) }
    fun setBonusMin(value: Int) = edit { it.copy(bonusMin = value) }

    /**
     * 本地改完就推送，带 400ms debounce：用户连着拖时不把每一下都打到服务端，
     * 只在拖动告一段落后统一落一次。
     */
    private fun edit(apply: (LockUiState) -> LockUiState) {
        // The change is applied before the device check, so without a device the UI keeps the new
        // value while nothing is counted or pushed.
        _ui.value = apply(_ui.value)
        val deviceId = _ui.value.deviceId ?: run {
            ToastCenter.show("请先绑定设备"); return
        }
        pendingPush = true
        edits++
        pushTask?.cancel()
        pushTask = viewModelScope.launch {
            // Cancellation during this delay drops the push; cancellation after it can interrupt
            // the request itself.
            delay(400)
            // Cleared before push starts, so a flushPendingPush call arriving while this push runs
            // returns early.
            pendingPush = false
            push(deviceId)
        }
    }

    /**
     * 立即把当前 pending 的 edit 推掉（如果有），不用等 debounce 窗口走完。
     *
     * 推送跑在独立的 flushScope 上，即使 viewModelScope 随后被取消，
     * 这次推送也能完成。
     */
    fun flushPendingPush() {
        if (!pendingPush) return
        val deviceId = _ui.value.deviceId ?: return
        // Cleared before launching, so a second flush call cannot start a duplicate push.
        pendingPush = false
        pushTask?.cancel()
        flushScope.launch { push(deviceId) }
    }

    private suspend fun push(deviceId: String) {
        // Reads the state at send time, so one push carries every edit made during the debounce
        // window, not just the edit that scheduled it.
        val s = _ui.value
        runCatching {
            // The full settings set is sent each time, not only the changed field; usedTodayMin is
            // not part of the request.
            api.putScreenTime(
                deviceId,
                ScreenTimeRequest(
                    dailyLimitMin = s.dailyLimitMin,
                    restIntervalMin = s.restIntervalMin,
                    nightEnabled = s.nightEnabled,
                    nightStart = s.nightStart,
                    nightEnd = s.nightEnd,
                    bonusEnabled = s.bonusEnabled,
                    bonusMin = s.bonusMin,
                ),
            )
        }.onFailure { e ->
            if (e is kotlinx.coroutines.CancellationException) throw e
            ToastCenter.show(e.message ?: "出错了")
            // 推送失败就静默校准一遍，把本地 state 拉回服务端真相。
            load(silent = true)
        }
    }
    /**
     * 远程锁定孩子的设备。
     *
     * 不做乐观更新，成功或失败都直接 toast。
     */
    fun lockNow() {
        val deviceId = _ui.value.deviceId ?: run {
            ToastCenter.show("请先绑定设备"); return
        }
        // Captured before launching, so the success toast names the child shown when the button
        // was tapped.
        val childName = _ui.value.childName
        viewModelScope.launch {
            runCatching {
                api.lockDevice(deviceId, LockRequest(locked = true))
            }.onSuccess {
                ToastCenter.show("已远程锁定${childName}的设备")
            }.onFailure { e ->
                if (e is kotlinx.coroutines.CancellationException) throw e
                ToastCenter.show(e.message ?: "出错了")
            }
        }
    }
}
