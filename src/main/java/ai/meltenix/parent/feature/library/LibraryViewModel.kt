/*
 * Holds the library screen's state and loads book sets from the API for the selected tab or search
 * query. Every load goes through fetch, which stamps a generation number so only the newest
 * response updates the UI state and the disk cache. The recommend page is cached per child and
 * shown on first appearance while the network request runs. Query edits are debounced through
 * searchJob before fetching.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.LibraryResponse
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LibraryViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
    private val diskCache: DiskCache,
) : ViewModel() {

    /**
     * Keys other than recommend and mine are subject keys, which fetch sends as the subject
     * filter.
     */
    val tabs: List<Pair<String, String>> =
        listOf("recommend" to "推荐", "mine" to "我的") +
            LibrarySubject.all.map { it.key to it.label }

    private val _ui = MutableStateFlow(LibraryUiState())
    val ui: StateFlow<LibraryUiState> = _ui.asStateFlow()

    private var searchJob: Job? = null
    private var hasLoaded = false
    /** 只让最新一次请求的结果更新界面和缓存，避免标签切换乱序把旧结果写进去 */
    private var fetchGeneration = 0

    /**
     * The key includes the current child id, or none when there is no child, so each child has its
     * own cached recommend page.
     */
    private val cacheKey: String
        get() = "library_recommend_${sessionStore.currentChildId ?: "none"}"

    fun onAppear() {
        if (!hasLoaded) {
            diskCache.load(cacheKey, LibraryResponse.serializer())?.let { cached ->
                _ui.update { it.copy(loading = false, sets = cached.sets) }
            }
        }
        // A spinner is requested only until the first successful load; later appearances refresh
        // quietly.
        fetch(showLoading = !hasLoaded)
    }

    fun refresh() { _ui.update { it.copy(refreshing = true) }; fetch(showLoading = false) }
    /**
     * Does nothing until a first load has succeeded.
     */
    fun refreshSilently() { if (hasLoaded) fetch(showLoading = false) }

    fun selectTab(key: String) {
        if (key == _ui.value.selectedTab) return
        _ui.update { it.copy(selectedTab = key) }
        searchJob?.cancel()
        fetch(showLoading = true)
    }

    fun onQueryChange(q: String) {
        if (q == _ui.value.query) return
        _ui.update { it.copy(query = q) }
        searchJob?.cancel()
        // Cancelling this job only stops a pending debounce, since fetch launches its own
        // coroutine; stale results are dropped by the generation check instead.
        searchJob = viewModelScope.launch {
            delay(350)
            fetch(showLoading = true)
        }
    }

    private fun fetch(showLoading: Boolean) {
        // Example: switching tabs twice gives generations 1 and 2, so a late reply to the first
        // switch sees 1 ≠ 2 and is ignored.
        val generation = ++fetchGeneration
        if (showLoading) _ui.update { it.copy(loading = true) }
        viewModelScope.launch {
            val childId = sessionStore.currentChildId
            val tab = _ui.value.selectedTab
            val q = _ui.value.query.trim()
            runCatching {
                when {
                    // A non-blank trimmed query overrides the tab and searches all scopes.
                    q.isNotEmpty() -> api.getLibrary(scope = "all", q = q, childId = childId)
                    tab == "recommend" -> api.getLibrary(scope = "recommend", childId = childId)
                    tab == "mine" -> api.getLibrary(scope = "mine")
                    else -> api.getLibrary(scope = "all", subject = tab, sort = "hot", childId = childId)
                }
            }.onSuccess {
                if (generation == fetchGeneration) {
                    _ui.update { s -> s.copy(loading = false, refreshing = false, sets = it.sets) }
                    hasLoaded = true
                    // 只缓存“推荐”这个默认页，其他标签/搜索则每次重新拉取
                    if (q.isEmpty() && tab == "recommend") diskCache.save(cacheKey, it, LibraryResponse.serializer())
                }
            }.onFailure {
                // Rethrown so runCatching does not swallow coroutine cancellation.
                if (it is CancellationException) throw it
                if (generation == fetchGeneration) {
                    // A visible load that fails clears the list and shows a toast; a silent
                    // refresh keeps the current sets.
                    _ui.update { s -> s.copy(loading = false, refreshing = false, sets = if (showLoading) emptyList() else s.sets) }
                    if (showLoading) ToastCenter.show(it.message ?: "出错了")
                }
            }
        }
    }
}
