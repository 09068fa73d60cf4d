/*
 * Runs the step that confirms binding a device to a child once its code is known. load looks up
 * the device and the parent's children, picks a default child, and publishes everything through
 * one StateFlow of BindOkUiState. quickCreateChild and bind each set a busy flag in that state
 * before launching a coroutine and clear it on failure, so repeat taps are ignored while a request
 * runs. load should come first, because bind needs a selected child; a successful bind saves that
 * child as the session's current child.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.BindDeviceRequest
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.ui.components.ToastCenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.concurrent.CancellationException

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class BindOkViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(BindOkUiState())
    val ui: StateFlow<BindOkUiState> = _ui.asStateFlow()

    /**
     * Makes load run once per ViewModel; later calls are ignored, even with a different code.
     */
    private var loaded = false

    fun load(deviceCode: String, reconfigMode: Boolean = false) {
        if (loaded) return
        loaded = true
        _ui.update { it.copy(loading = true) }
        viewModelScope.launch {
            // A failed lookup gives a null device instead of stopping, so the children are still
            // fetched.
            val device = runCatching { api.lookupDevice(deviceCode).device }.getOrNull()
            // 改码重配模式：设备若已绑定，已配通，直接拨正常通过，不再进孩子卡
            if (reconfigMode && device?.bound == true) {
                // In reconfig mode an already-bound device skips the child list, leaving device
                // and children at their defaults.
                _ui.update { it.copy(loading = false, alreadyBound = true) }
                return@launch
            }

            // 获取孩子列表；失败时视为空列表（不是致命错误）
            val list = runCatching { api.getChildren().children }.getOrElse { emptyList() }

            // 默认选当前会话孩子，其次取第一个
            val currentChildId = sessionStore.currentChildId
            // Example: current child "c2" with list [c1, c2] selects c2; if c2 is missing it falls
            // back to c1; an empty list gives null, which bind refuses.
            val defaultChild =
                list.firstOrNull { it.id == currentChildId }?.id ?: list.firstOrNull()?.id

            _ui.update {
                it.copy(
                    loading = false,
                    device = device,
                    children = list,
                    selectedChildId = defaultChild,
                )
            }
        }
    }

    fun selectChild(id: String) {
        _ui.update { it.copy(selectedChildId = id) }
    }

    fun quickCreateChild(name: String, grade: Int, onResult: (Boolean) -> Unit) {
        val trimmed = name.trim()
        // A blank name is refused locally, with no network call, and the callback gets false.
        if (trimmed.isEmpty()) { ToastCenter.show("请输入孩子昵称"); onResult(false); return }
        // 防重：创建中禁止重复触发建第二个孩子
        if (_ui.value.creating) { onResult(false); return }
        _ui.update { it.copy(creating = true) }
        viewModelScope.launch {
            try {
                // 快建使用默认值（"宇" / "pep" / english_words），其余档案信息由家长之后补充
                val created = api.createChild(
                    CreateChildRequest(
                        trimmed,
                        "宇",
                        grade,
                        null,
                        "pep",
                        listOf("english_words"),
                    ),
                ).child
                // If the refetch fails, the list shows only the new child.
                val list = runCatching { api.getChildren().children }.getOrElse { listOf(created) }
                _ui.update { it.copy(children = list, selectedChildId = created.id, creating = false) }
                ToastCenter.show("已创建 ${created.name}，可在『我的→多孩子档案』完善")
                onResult(true)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it does not show an error toast.
                throw e
            } catch (e: Throwable) {
                _ui.update { it.copy(creating = false) }
                ToastCenter.show(ScanErrMsg.text(e, "创建孩子档案失败"))
                onResult(false)
            }
        }
    }

    fun bind(deviceCode: String) {
        val childId = _ui.value.selectedChildId
        if (childId == null) {
            ToastCenter.show("请先选择或新建孩子档案")
            return
        }
        // Checked after the child check, so a missing child still gets its toast.
        if (_ui.value.binding) return
        _ui.update { it.copy(binding = true) }
        viewModelScope.launch {
            try {
                // 绑定失败走 ToastCenter 提示，不做假成功
                api.bindDevice(BindDeviceRequest(deviceCode = deviceCode, childId = childId))
                // Saved only after the server accepts the bind, so the next load selects this
                // child by default.
                sessionStore.currentChildId = childId
                _ui.update { it.copy(bound = true) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Clearing binding lets the user retry; bound stays false.
                _ui.update { it.copy(binding = false) }
                ToastCenter.show(ScanErrMsg.text(e, "绑定失败，请稍后重试"))
            }
        }
    }
}
