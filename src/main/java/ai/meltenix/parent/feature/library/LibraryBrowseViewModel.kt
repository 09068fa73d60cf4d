/*
 * Holds the library browse filters and results in one state flow, and reloads from the API
 * whenever a segment, subject, stage, sort or query changes. Starting filters come from the
 * saved-state arguments, and onAppear starts the first load. Each selector updates state before
 * calling fetch. fetch reads that state inside its coroutine and uses a generation counter so that
 * only the newest request writes results.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.SavedStateHandle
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

/**
 * 库全量浏览：分类/分类词/阶段/排序/搜索。
 * 学段（分类 HUB）与学科（子筛选）；关键词改防抖自动重载。
 * `tag` 为分类词预设，作为请求参数传给后端。
 */
@HiltViewModel
class LibraryBrowseViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    /**
     * Read once from the navigation arguments and sent unchanged as the tag on every request,
     * since nothing here ever reassigns it.
     */
    private val presetTag: String? = savedStateHandle["tag"]
    val title: String = savedStateHandle["title"] ?: "全部分类"

    val segments = listOf("k12" to "K12", "college" to "大学", "adult" to "成人")
    /**
     * Stage keys only apply under the "k12" segment, because selectSegment clears the stage for
     * any other segment.
     */
    val stages = listOf("general" to "不限", "primary" to "小学", "junior" to "初中", "senior" to "高中")

    private val _ui = MutableStateFlow(
        LibraryBrowseUiState(
            selectedSegment = savedStateHandle["segment"],
            selectedSubject = savedStateHandle["subject"],
            selectedStage = savedStateHandle["stage"],
            sort = savedStateHandle["sort"] ?: "hot",
        ),
    )
    val ui: StateFlow<LibraryBrowseUiState> = _ui.asStateFlow()

    /**
     * Makes onAppear load only once per ViewModel, while refresh and the selectors call fetch
     * directly.
     */
    private var hasLoaded = false
    /**
     * Each fetch increments this and keeps its own copy, and a response is applied only if that
     * copy still matches. For example, if slow fetch 1 finishes after fetch 2, then 1 != 2 and its
     * result is dropped.
     */
    private var fetchGeneration = 0
    private var searchJob: Job? = null

    fun onAppear() {
        if (hasLoaded) return
        hasLoaded = true
        fetch()
    }

    fun refresh() {
        // The refreshing flag is cleared only by the fetch whose result is applied, whether it
        // succeeds or fails.
        _ui.update { it.copy(refreshing = true) }
        fetch()
    }

    fun selectSegment(key: String?) {
        if (key == _ui.value.selectedSegment) return
        // Switching to k12 keeps the current stage, while any other segment, including null,
        // clears it.
        _ui.update { it.copy(selectedSegment = key, selectedStage = if (key == "k12") it.selectedStage else null) }
        fetch()
    }

    fun selectSubject(key: String?) {
        if (key == _ui.value.selectedSubject) return
        _ui.update { it.copy(selectedSubject = key) }
        fetch()
    }

    fun selectStage(key: String?) {
        if (key == _ui.value.selectedStage) return
        _ui.update { it.copy(selectedStage = key) }
        fetch()
    }

    fun selectSort(s: String) {
        if (s == _ui.value.sort) return
        _ui.update { it.copy(sort = s) }
        fetch()
    }

    fun onQueryChange(q: String) {
        if (q == _ui.value.query) return
        _ui.update { it.copy(query = q) }
        // Debounce: each change cancels the pending timer, so only a query left unchanged for 350
        // ms reaches fetch, and typing "ab" quickly gives one request.
        searchJob?.cancel()
        searchJob = viewModelScope.launch { delay(350); fetch() }
    }

    private fun fetch() {
        val generation = ++fetchGeneration
        _ui.update { it.copy(loading = true) }
        viewModelScope.launch {
            // Read inside the coroutine, so it sees the state update made just before fetch was
            // called.
            val s = _ui.value
            // A blank or whitespace-only query trims to empty and is sent as null.
            val q = s.query.trim()
            runCatching {
                // scope 恒 "all"；tag 为分类词预设
                api.getLibrary(
                    scope = "all",
                    segment = s.selectedSegment,
                    stage = s.selectedStage,
                    subject = s.selectedSubject,
                    tag = presetTag,
                    q = q.takeIf { it.isNotEmpty() },
                    sort = s.sort,
                    childId = sessionStore.currentChildId,
                )
            }.onSuccess { resp ->
                if (generation == fetchGeneration) {
                    _ui.update { it.copy(loading = false, refreshing = false, sets = resp.sets, total = resp.total) }
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Cancellation is rethrown above so it is never shown as an error, and a failure
                // from an outdated request is ignored silently.
                if (generation == fetchGeneration) {
                    _ui.update { it.copy(loading = false, refreshing = false, sets = emptyList(), total = 0) }
                    ToastCenter.show(e.message ?: "出错了")
                }
            }
        }
    }
}
