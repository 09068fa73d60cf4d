/*
 * Drives the report screen by keeping a ReportUiState in a StateFlow, fetching a weekly or monthly
 * report for the current child, and exposing a share URL for PDF exports. On creation it fills the
 * state from the disk-cached weekly report when that cache belongs to the current child. Every
 * fetch goes through load, which gets the child id from resolveChild. resolveChild keeps that id
 * in childId until refreshSilently clears it. Only weekly results are written back to the cache.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.ui.components.ToastCenter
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
class ReportViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
    private val diskCache: DiskCache,
) : ViewModel() {

    private val _ui = MutableStateFlow(ReportUiState())
    val ui: StateFlow<ReportUiState> = _ui.asStateFlow()

    private var childId: String? = null
    /**
     * Lets initialLoad run only once, and keeps refreshSilently from doing anything until it has
     * run.
     */
    private var didInitialLoad = false

    init {
        // 当前孩子未变时，先展示上次缓存的周报
        val cache = diskCache.load(CACHE_KEY, ReportWeekCache.serializer())
        if (cache != null && cache.childId == sessionStore.currentChildId) {
            _ui.value = _ui.value.copy(
                loading = false,
                didLoad = true,
                childName = cache.childName,
                report = cache.report,
            )
        }
    }

    /** 首进成功后全屏 loading 不再出现；仅后台静默刷新 */
    fun initialLoad() {
        if (didInitialLoad) return
        didInitialLoad = true
        // If the cache already filled the screen, didLoad is true, so the first fetch runs without
        // the full-screen loading indicator.
        load(silent = _ui.value.didLoad)
    }

    /** 静默刷新：不亮全屏 loading */
    fun refreshSilently() {
        if (!didInitialLoad || _ui.value.loading) return
        // Clearing the stored id makes resolveChild query the child list again, so a change of
        // current child is picked up.
        childId = null
        load(silent = true)
    }

    fun refresh() {
        _ui.value = _ui.value.copy(refreshing = true)
        load(silent = false)
    }

    fun switchPeriod(index: Int) {
        if (index == _ui.value.periodIndex) return
        _ui.value = _ui.value.copy(periodIndex = index)
        // load reads the period from state, so the new index must be stored before it is called.
        load(silent = false)
    }

    fun load(silent: Boolean) {
        viewModelScope.launch {
            if (!silent) _ui.value = _ui.value.copy(loading = true)
            // The period is captured before the suspending calls so the success branch can tell
            // whether the user switched period while the request was in flight.
            val period = periodIndex
            val id = resolveChild()
            if (id == null) {
                _ui.value = _ui.value.copy(loading = false, didLoad = true, noChild = true, refreshing = false)
                if (!silent) ToastCenter.show("尚未选择孩子")
                return@launch
            }
            _ui.value = _ui.value.copy(noChild = false)
            runCatching {
                api.getReport(id, periodAPI)
            }.onSuccess {
                // A reply for a period the user has since left is dropped; the newer load fills
                // the screen, and a monthly report never reaches the weekly cache.
                if (period != periodIndex) return@launch
                _ui.value = _ui.value.copy(report = it, loadFailed = false)
                if (periodIndex == 0) {
                    diskCache.save(CACHE_KEY, ReportWeekCache(it, _ui.value.childName, id), ReportWeekCache.serializer())
                }
            }.onFailure {
                // Rethrowing cancellation stops a cancelled coroutine from being shown as a load
                // failure.
                if (it is CancellationException) throw it
                // The failure state is set only when nothing is on screen, so an earlier or cached
                // report stays visible.
                if (_ui.value.report == null) _ui.value = _ui.value.copy(loadFailed = true)
                if (!silent) ToastCenter.show("报告加载失败，请检查网络")
            }
            _ui.value = _ui.value.copy(loading = false, didLoad = true, refreshing = false)
        }
    }

    fun exportReport() {
        viewModelScope.launch {
            val id = resolveChild()
            if (id == null) {
                ToastCenter.show("尚未选择孩子")
                return@launch
            }
            ToastCenter.show("正在生成 PDF 报告…")
            runCatching { api.exportReport(id, periodAPI) }
                .onSuccess {
                    // A reply whose URL cannot be made absolute is treated like a failed export.
                    val absolute = AppConfig.absoluteURL(it.url)
                    if (absolute == null) {
                        ToastCenter.show("周报导出失败，请稍后重试")
                    } else {
                        // shareUrl stays set until consumeShareUrl clears it.
                        _ui.value = _ui.value.copy(shareUrl = absolute)
                    }
                }
                .onFailure {
                    if (it is CancellationException) throw it
                    ToastCenter.show("周报导出失败，请稍后重试")
                }
        }
    }

    fun consumeShareUrl() {
        _ui.value = _ui.value.copy(shareUrl = null)
    }

    /**
     * Index 0 maps to "week", and any other index, such as 1, maps to "month".
     */
    private val periodAPI: String get() = if (_ui.value.periodIndex == 0) "week" else "month"
    private val periodIndex: Int get() = _ui.value.periodIndex

    private suspend fun resolveChild(): String? {
        childId?.let { return it }
        // Falls back to the stored id when the children request fails.
        var resolved = sessionStore.currentChildId
        runCatching { api.getChildren().children }
            .onSuccess { children ->
                val chosen = sessionStore.resolveCurrentChild(children)
                // A successful list with no resolvable child yields null, which load turns into
                // the noChild state.
                resolved = chosen?.id
                if (chosen != null) _ui.value = _ui.value.copy(childName = chosen.name)
            }
            .onFailure { if (it is CancellationException) throw it }
        // A null id is stored too, but the early return above only fires for a non-null value, so
        // the next call queries again.
        childId = resolved
        return resolved
    }

    private companion object {
        /**
         * The same key is used to read the cache in init and to write it after weekly loads.
         */
        const val CACHE_KEY = "mz_reportWeekCache"
    }
}
