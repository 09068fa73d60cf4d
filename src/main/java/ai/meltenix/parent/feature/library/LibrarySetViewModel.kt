/*
 * Drives a set-detail screen through one state flow. onAppear starts a load that reads the profile
 * for the child's name, then the set and its current task. push, updateSchedule and deleteSet each
 * read a snapshot of that state, set a busy flag, call the API and write the result back.
 * loadedSetId and loadJob are shared across these calls, so a set must be loaded before pushing or
 * scheduling has the childId and schedule they check.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateTaskRequest
import ai.meltenix.parent.data.model.PatchTaskRequest
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.AudioPlayer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Library set detail: loads the set for the current child, pushes it as a
 * daily task (dailyCount=10), adjusts the daily count of an existing task
 * or creates one, and deletes the set.
 */
@HiltViewModel
class LibrarySetViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
    val audioPlayer: AudioPlayer,
) : ViewModel() {

    /**
     * Every change goes through update, so concurrent coroutines edit the latest state rather than
     * overwriting each other with stale copies.
     */
    private val _ui = MutableStateFlow(LibrarySetUiState())
    val ui: StateFlow<LibrarySetUiState> = _ui.asStateFlow()

    /**
     * Set when a load starts, not when it succeeds. onAppear compares against it to skip
     * refetching the same set, and deleteSet and updateSchedule prefer it over the loaded set's
     * id.
     */
    private var loadedSetId: String? = null
    private var loadJob: Job? = null

    fun onAppear(setId: String) {
        if (loadedSetId == setId) return
        load(setId)
    }

    private fun load(setId: String) {
        // An empty id leaves loadedSetId, the loading flag and any running job untouched.
        if (setId.isEmpty()) return
        loadedSetId = setId
        _ui.update { it.copy(loading = true) }
        // A newer load cancels the older one, so a late reply for the previous set never
        // overwrites the state of the set requested now.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val childId = sessionStore.currentChildId
            // A failed profile call is ignored and the previous name stays. The name comes from
            // the child matching childId, else the first child, else the default label. With
            // children [A, B], childId B gives B, and an unknown childId gives A.
            runCatching { api.getMe() }.getOrNull()?.let { me ->
                val name = me.children.find { it.id == childId }?.name
                    ?: me.children.firstOrNull()?.name ?: "孩子"
                _ui.update { it.copy(childName = name) }
            }
            runCatching { api.getSet(setId, childId) }
                .onSuccess { detail ->
                    _ui.update {
                        it.copy(
                            loading = false,
                            set = detail.set,
                            cards = detail.cards,
                            schedule = detail.set.schedule,
                            childId = childId,
                            scheduling = false,
                        )
                    }
                }
                .onFailure { e -> if (e is CancellationException) throw e
                    _ui.update { it.copy(loading = false, scheduling = false) }
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    fun push() {
        val state = _ui.value
        val set = state.set ?: return
        // pushing is set before the coroutine starts, so a second tap in the meantime returns here
        // instead of creating a second task.
        if (state.pushing) return
        // A set that already has a task only gets a notice, since pushing would create a
        // duplicate.
        if (state.schedule != null) {
            ToastCenter.show("「${set.title}」已在${state.childName}的学习计划中")
            return
        }
        if (state.childId.isNullOrEmpty()) {
            ToastCenter.show("请先在「今日」选择孩子后再推送")
            return
        }
        _ui.update { it.copy(pushing = true) }
        viewModelScope.launch {
            runCatching {
                api.createTask(
                    state.childId,
                    CreateTaskRequest(
                        setId = set.id,
                        scheduleType = "daily",
                        dailyCount = 10,
                        weekday = null,
                    ),
                )
            }.onSuccess { resp ->
                _ui.update { it.copy(schedule = resp.task, pushing = false) }
                ToastCenter.show("已推送到${state.childName}的墨水屏，今晚同步生效")
            }.onFailure { e -> if (e is CancellationException) throw e
                _ui.update { it.copy(pushing = false) }
                ToastCenter.show(e.message ?: "出错了")
            }
        }
    }

    fun deleteSet() {
        // Deletion only flags deleted = true for the screen to react to, and the state is
        // otherwise kept.
        val id = loadedSetId ?: _ui.value.set?.id ?: return
        if (id.isEmpty()) return
        viewModelScope.launch {
            runCatching { api.deleteSet(id) }
                .onSuccess {
                    ToastCenter.show("已删除")
                    _ui.update { it.copy(deleted = true) }
                }
                .onFailure { e -> if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    fun updateSchedule(dailyCount: Int) {
        val state = _ui.value
        if (state.scheduling) return
        val setId = loadedSetId ?: state.set?.id ?: return
        _ui.update { it.copy(scheduling = true) }
        viewModelScope.launch {
            runCatching {
                // An existing task gets only its dailyCount changed. Without one, a daily task is
                // created for the child, e.g. updateSchedule(5) with childId "c1" creates a task
                // with dailyCount 5.
                if (state.schedule != null) {
                    api.patchTask(
                        state.schedule.id,
                        PatchTaskRequest(status = null, dailyCount = dailyCount, weekday = null),
                    )
                } else if (!state.childId.isNullOrEmpty()) {
                    api.createTask(
                        state.childId,
                        CreateTaskRequest(
                            setId = setId,
                            scheduleType = "daily",
                            dailyCount = dailyCount,
                            weekday = null,
                        ),
                    )
                } else {
                    _ui.update { it.copy(scheduling = false) }
                    ToastCenter.show("请先在「今日」选择孩子后再排程")
                    // runCatching is inline, so this return leaves the whole coroutine and neither
                    // onSuccess nor onFailure runs. That is why the flag is cleared just above.
                    return@launch
                }
            }.onSuccess {
                // Reloading also clears the scheduling flag.
                ToastCenter.show("排程已更新 · 今晚同步生效")
                // load runs even when loadedSetId already matches, refetching the task and
                // clearing scheduling on both success and failure.
                load(setId)
            }.onFailure { e -> if (e is CancellationException) throw e
                // Clearing the flag lets the user retry.
                _ui.update { it.copy(scheduling = false) }
                ToastCenter.show(e.message ?: "出错了")
            }
        }
    }
}
