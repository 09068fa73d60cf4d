/*
 * Loads the current child's study tasks into a StateFlow for the screen, and sends pause/resume,
 * delete, restart and schedule edits to the API. Each successful edit shows a toast and then
 * re-fetches the list. childId is set by loadSuspend and read by refresh, so refresh does nothing
 * until a load has found a child. Every failure path rethrows CancellationException and otherwise
 * shows the exception message, or a fixed fallback text, as a toast.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.PatchTaskRequest
import ai.meltenix.parent.data.model.StudyTask
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class TasksViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(TasksUiState())
    val ui: StateFlow<TasksUiState> = _ui.asStateFlow()

    private var childId: String? = null
    /**
     * Makes only the first loadOnResume show the loading flag; later resumes reload silently and
     * keep the current list on screen.
     */
    private var didLoad = false

    fun loadOnResume() {
        viewModelScope.launch {
            if (didLoad) loadSuspend(silent = true) else { didLoad = true; loadSuspend(silent = false) }
        }
    }

    fun load(silent: Boolean = false) {
        viewModelScope.launch { loadSuspend(silent) }
    }

    private suspend fun loadSuspend(silent: Boolean) {
        if (!silent) _ui.value = _ui.value.copy(loading = true)
        runCatching {
            // The session's child id wins; otherwise the first child from getMe is used. With no
            // child at all, the state is cleared and the return leaves loadSuspend from inside the
            // inline runCatching lambda, so onFailure is not run.
            val id = sessionStore.currentChildId
                ?: api.getMe().children.firstOrNull()?.id
                ?: run { _ui.value = _ui.value.copy(loading = false, tasks = emptyList(), runningCount = 0); return }
            childId = id
            // The name is looked up in the cached profile, not in the getMe result above. The
            // matching child's name is used if present, else the first cached child's name, else a
            // fixed label; a null cache also gives the label.
            val name = sessionStore.cachedMe?.children
                ?.let { kids -> kids.firstOrNull { it.id == id }?.name ?: kids.firstOrNull()?.name }
                ?: "孩子"
            val resp = api.getTasks(id)
            _ui.value = _ui.value.copy(
                loading = false, tasks = resp.tasks, runningCount = resp.runningCount, childName = name,
            )
        }.onFailure {
            // Rethrown so a cancelled scope ends the coroutine rather than showing an error toast.
            if (it is kotlinx.coroutines.CancellationException) throw it
            _ui.value = _ui.value.copy(loading = false)
            ToastCenter.show(it.message ?: "出错了")
        }
    }

    /**
     * Unlike loadSuspend, this never sets the loading flag and keeps childName, so the list
     * updates in place after an edit.
     */
    private suspend fun refresh() {
        val id = childId ?: return
        runCatching {
            val resp = api.getTasks(id)
            _ui.value = _ui.value.copy(tasks = resp.tasks, runningCount = resp.runningCount)
        }.onFailure { if (it is kotlinx.coroutines.CancellationException) throw it
                ToastCenter.show(it.message ?: "出错了") }
    }

    fun toggleStatus(task: StudyTask) {
        // Only the exact status "paused" is resumed to "running"; any other status, including an
        // unknown one, is sent as "paused".
        val toPaused = task.status != "paused"
        viewModelScope.launch {
            // The toast and refresh run only after the patch succeeds; if refresh then fails, it
            // shows its own error toast.
            runCatching { api.patchTask(task.id, PatchTaskRequest(status = if (toPaused) "paused" else "running")) }
                .onSuccess {
                    ToastCenter.show("「${task.title}" + (if (toPaused) "」已暂停 · 今晚同步生效" else "」已恢复"))
                    refresh()
                }.onFailure {
                    if (it is kotlinx.coroutines.CancellationException) throw it
                    ToastCenter.show(it.message ?: "出错了") }
        }
    }

    fun delete(task: StudyTask) {
        viewModelScope.launch {
            runCatching { api.deleteTask(task.id) }
                .onSuccess { ToastCenter.show("已删除「${task.title}」· 学习记录保留"); refresh() }
                .onFailure {
                    if (it is kotlinx.coroutines.CancellationException) throw it
                    ToastCenter.show(it.message ?: "出错了") }
        }
    }

    fun restart(task: StudyTask) {
        viewModelScope.launch {
            runCatching { api.restartTask(task.id) }
                .onSuccess { ToastCenter.show("「${task.title}」已重新加入学习计划"); refresh() }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it
                        ToastCenter.show(it.message ?: "出错了") }
        }
    }

    /** 修改每日排程（dailyCount），今晚同步生效。 */
    fun updateDailyCount(task: StudyTask, dailyCount: Int) {
        viewModelScope.launch {
            // Only dailyCount is given to the request, so this call changes the schedule count and
            // not the status.
            runCatching { api.patchTask(task.id, PatchTaskRequest(dailyCount = dailyCount)) }
                .onSuccess { ToastCenter.show("「${task.title}」排程已更新 · 今晚同步生效"); refresh() }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it
                        ToastCenter.show(it.message ?: "出错了") }
        }
    }

    /** 修改排程的星期（weekday）。 */
    fun updateWeekday(task: StudyTask, weekday: Int) {
        viewModelScope.launch {
            runCatching { api.patchTask(task.id, PatchTaskRequest(weekday = weekday)) }
                .onSuccess { ToastCenter.show("「${task.title}」排程已更新 · 今晚同步生效"); refresh() }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it
                        ToastCenter.show(it.message ?: "出错了") }
        }
    }

}
