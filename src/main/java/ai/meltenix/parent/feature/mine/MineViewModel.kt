/*
 * Backs the parent's profile screen by holding one MineUiState in a StateFlow and filling it from
 * the profile endpoint. Each account, child and device action calls the API and shows a toast, and
 * on success starts a silent reload so the screen matches the server. On creation the state is
 * first filled from the session cache and then refreshed in the background. Results reach the UI
 * through the state, including a one-shot export link that the UI must clear with
 * consumeExportUrl, or through the Boolean callbacks passed to the action methods.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.data.model.PatchChildRequest
import ai.meltenix.parent.data.model.PatchMeRequest
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.InitialTasks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MineViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    /**
     * Every update replaces the whole value with a copy, so fields not named in a copy keep their
     * previous values.
     */
    private val _ui = MutableStateFlow(MineUiState())
    val ui: StateFlow<MineUiState> = _ui.asStateFlow()

    init {
        // Order matters: the cache is applied first so the screen renders at once, and the silent
        // load then overwrites it; with no cache the default state stays until the network
        // answers.
        restoreCache()
        load(silent = true)
    }

    /** 先用上次写入的 cachedMe 还原，再后台静默刷新。 */
    private fun restoreCache() {
        // With no cached profile the method returns and leaves the default state untouched.
        val cached = sessionStore.cachedMe ?: return
        _ui.value = _ui.value.copy(
            loading = false,
            user = cached.user,
            familyName = cached.family?.name.orEmpty(),
            children = cached.children,
            devices = cached.devices,
        )
    }

    fun pullRefresh() {
        // The silent load clears refreshing on both success and failure, so the indicator always
        // stops.
        _ui.value = _ui.value.copy(refreshing = true)
        load(silent = true)
    }

    fun load(silent: Boolean = false) {
        // Only a non-silent load raises the loading flag; silent loads keep whatever is shown.
        if (!silent) _ui.value = _ui.value.copy(loading = true)
        viewModelScope.launch {
            // Both requests run inside one runCatching: a failure of getMe fails the whole load,
            // while any failure of getRewards other than cancellation is absorbed below.
            runCatching {
                val me = api.getMe()
                // The cache is written as soon as the profile arrives, before rewards are fetched.
                sessionStore.cachedMe = me  // 写缓存，下次启动即时渲染
                // 积分获取失败时按 0 处理，不影响档案展示
                val rewards = runCatching { api.getRewards().rewards.size }
                    .onFailure { if (it is CancellationException) throw it }.getOrDefault(0)
                // The rewards count is the size of the returned list; three entries give
                // rewardsCount 3, and a failed call gives 0.
                me to rewards
            }.onSuccess { (me, rewards) ->
                _ui.value = _ui.value.copy(
                    loading = false, refreshing = false,
                    user = me.user, familyName = me.family?.name.orEmpty(),
                    children = me.children, devices = me.devices, rewardsCount = rewards,
                )
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Cancellation is rethrown just above so a cancelled coroutine is not treated as
                // an error; any other failure keeps the data already shown and only clears the
                // spinners.
                _ui.value = _ui.value.copy(loading = false, refreshing = false)
                // Silent loads never toast, so background refreshes fail quietly.
                if (!silent) ToastCenter.show(e.message ?: "出错了")
            }
        }
    }

    /** 解绑设备，成功后刷新。 */
    fun unbindDevice(device: Device, onResult: (Boolean) -> Unit) {
        val id = device.id
        // Without an id no request is made and the caller gets false at once.
        if (id == null) { ToastCenter.show("设备信息缺失"); onResult(false); return }
        viewModelScope.launch {
            runCatching { api.deleteDevice(id) }
                .onSuccess {
                    ToastCenter.show("已解绑" + (device.name ?: "设备"))
                    // load only launches a new coroutine, so onResult(true) runs before the
                    // refreshed data arrives.
                    load(silent = true)
                    onResult(true)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }

    /** 导出全部数据：拿到数据文件链接，由 UI 打开。 */
    fun exportData() {
        viewModelScope.launch {
            runCatching { api.exportMe() }
                .onSuccess { resp ->
                    val url = AppConfig.absoluteURL(resp.url)
                    // A missing or empty resolved link counts as failure; otherwise the link stays
                    // in exportUrl until consumeExportUrl clears it.
                    if (url.isNullOrEmpty()) ToastCenter.show("导出失败")
                    else _ui.value = _ui.value.copy(exportUrl = url)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    /** UI 处理完后调用，清掉待消费的 URL。 */
    fun consumeExportUrl() { if (_ui.value.exportUrl != null) _ui.value = _ui.value.copy(exportUrl = null) }

    /** 改家长名，成功后刷新档案。 */
    fun updateName(name: String) {
        // Blank or whitespace-only names are dropped with no request and no feedback.
        val n = name.trim(); if (n.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.patchMe(PatchMeRequest(name = n)) }
                .onSuccess { ToastCenter.show("已更新"); load(silent = true) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    /** 改孩子档案（部分更新），成功后刷新孩子列表。 */
    fun updateChild(childId: String, body: PatchChildRequest, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            runCatching { api.patchChild(childId, body) }
                .onSuccess { ToastCenter.show("已更新"); load(silent = true); onResult(true) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }

    /** 删除孩子档案。若删的是当前选中的孩子则切到列表中另一个。 */
    fun deleteChild(childId: String, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            runCatching { api.deleteChild(childId) }
                .onSuccess {
                    // The replacement comes from the children list shown before the reload: with
                    // children a and b, deleting the current a selects b; if no other child
                    // exists, currentChildId becomes null. Deleting a child that is not current
                    // leaves the selection alone.
                    if (sessionStore.currentChildId == childId) sessionStore.currentChildId = _ui.value.children.firstOrNull { it.id != childId }?.id
                    ToastCenter.show("已删除孩子档案")
                    load(silent = true)
                    onResult(true)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }

    /** 添加孩子档案：创建后保存 currentChildId + 初始化任务库 + 刷新列表。 */
    fun createChild(body: CreateChildRequest, onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Only the created child is kept from the response; its id drives the steps below.
            runCatching { api.createChild(body).child }
                .onSuccess { child ->
                    sessionStore.currentChildId = child.id            // 新档案作为当前孩子
                    InitialTasks.initialize(api, child.id)  // 新档案也要初始化任务库
                    ToastCenter.show("已创建孩子档案")
                    load(silent = true)
                    onResult(true)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }

    /** 删除账号。 */
    fun deleteAllData(onResult: (Boolean) -> Unit) {
        viewModelScope.launch {
            // On success only the callback is told; no cache, state or toast is changed here, so
            // the caller handles what follows.
            runCatching { api.deleteMe() }
                .onSuccess { onResult(true) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }
}
