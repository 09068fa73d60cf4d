/*
 * Loads the current child's wrong-answer cards into one observable UI state, and lets the user
 * push those cards to the child or export a weekly report link. Each action first gets a child id
 * from resolveChild, which remembers it for later calls and fills in the child's name. The work
 * then runs in viewModelScope, and every result is written back by copying _ui. refreshSilently
 * does nothing until initialLoad has run. Errors other than cancellation become toasts rather than
 * propagating.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class ReportWrongViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {
    private val _ui = MutableStateFlow(ReportWrongUiState())
    val ui: StateFlow<ReportWrongUiState> = _ui.asStateFlow()

    /**
     * Remembered across calls by resolveChild, so only the first action asks the server for the
     * child list.
     */
    private var childId: String? = null
    private var didInitialLoad = false

    fun initialLoad() {
        if (didInitialLoad) return
        didInitialLoad = true
        load(silent = false)
    }

    fun refreshSilently() {
        // Skipped while a load that set loading is still running, so background refreshes don't
        // stack on top of it.
        if (!didInitialLoad || _ui.value.loading) return
        // Clearing the id makes resolveChild fetch the child list again, so a change of current
        // child is picked up.
        childId = null
        load(silent = true)
    }

    fun refresh() {
        _ui.value = _ui.value.copy(refreshing = true)
        load(silent = false)
    }

    fun load(silent: Boolean) {
        viewModelScope.launch {
            // A silent load never sets loading, so the screen shows no spinner for background
            // refreshes.
            if (!silent) _ui.value = _ui.value.copy(loading = true)
            val cid = resolveChild()
            if (cid == null) {
                _ui.value = _ui.value.copy(loading = false, didLoad = true, noChild = true, refreshing = false)
                if (!silent) ToastCenter.show("尚未选择孩子")
                return@launch
            }
            _ui.value = _ui.value.copy(noChild = false)
            try {
                val res = api.getWrongCards(cid)
                _ui.value = _ui.value.copy(items = res.items, total = res.total)
            } catch (t: Throwable) {
                // Cancellation is rethrown so the coroutine actually stops. It is not treated as a
                // network failure.
                if (t is CancellationException) throw t
                if (!silent) ToastCenter.show("错题本加载失败，请检查网络")
            }
            // Runs after both success and failure, so the loading and refreshing flags are always
            // cleared.
            _ui.value = _ui.value.copy(loading = false, didLoad = true, refreshing = false)
        }
    }

    fun pushWrongCards(view: View? = null) {
        // Ignores taps while a push is in flight. The flag is set before the child is resolved,
        // so a second quick tap stops here.
        if (_ui.value.pushing) return
        _ui.value = _ui.value.copy(pushing = true)
        viewModelScope.launch {
            val cid = resolveChild()
            if (cid == null) {
                ToastCenter.show("尚未选择孩子"); _ui.value = _ui.value.copy(pushing = false); return@launch
            }
            try {
                val res = api.pushWrongCards(cid)
                // Falls back to a generic word when resolveChild never stored a name, for example
                // when the children request failed.
                val name = _ui.value.childName.ifEmpty { "孩子" }
                ToastCenter.show("已推送 ${res.pushed} 张错题，${name}端优先复习")
                if (view != null) Haptic.success(view)
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                ToastCenter.show("推送失败，请稍后重试")
            }
            _ui.value = _ui.value.copy(pushing = false)
        }
    }

    fun export() {
        viewModelScope.launch {
            val cid = resolveChild()
            if (cid == null) { ToastCenter.show("尚未选择孩子"); return@launch }
            ToastCenter.show("正在生成学习周报…")
            try {
                val res = api.exportReport(cid, "week")
                val url = AppConfig.absoluteURL(res.url)
                // A null from absoluteURL is reported as a failed export, the same as a thrown
                // error.
                if (url != null) {
                    _ui.value = _ui.value.copy(shareUrl = url)
                } else {
                    ToastCenter.show("周报导出失败，请稍后重试")
                }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                ToastCenter.show("周报导出失败，请稍后重试")
            }
        }
    }

    /**
     * The UI calls this after handling shareUrl, so the same link doesn't trigger a second share.
     */
    fun consumeShareUrl() { _ui.value = _ui.value.copy(shareUrl = null) }

    private suspend fun resolveChild(): String? {
        childId?.let { return it }
        // Starts from the session's stored id, so if fetching the children fails the stored id is
        // still returned.
        var cached = sessionStore.currentChildId
        try {
            val children = api.getChildren().children
            val current = sessionStore.resolveCurrentChild(children)
            // If no current child is matched, this sets the id to null, even when the session had
            // one stored.
            cached = current?.id
            if (current != null) _ui.value = _ui.value.copy(childName = current.name)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            // ignore, fall back to cached id
        }
        childId = cached
        return cached
    }
}
