/*
 * Holds the Today screen state for the selected child and keeps it in step with the server and a
 * per-user disk cache. start restores a cached snapshot once and then fetches in the background.
 * loadSuspend and switchChild fetch today's data plus optional tasks, publish the result through
 * one StateFlow and write each successful result back to the cache. praise and addPoint post
 * interactions for the current child and report through toasts and haptics.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.InteractionRequest
import ai.meltenix.parent.data.model.StudyTask
import ai.meltenix.parent.data.model.TodayResponse
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.Haptic
import ai.meltenix.parent.util.MzText
import android.view.View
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
class TodayViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
    private val diskCache: DiskCache,
) : ViewModel() {

    /**
     * Every method replaces the whole state with a copy, so collectors always see a complete
     * snapshot.
     */
    private val _ui = MutableStateFlow(TodayUiState())
    val ui: StateFlow<TodayUiState> = _ui.asStateFlow()

    /**
     * Makes start idempotent: the cache restore and first background load run at most once per
     * ViewModel instance.
     */
    private var restored = false

    /**
     * Keyed by user id so accounts never read each other's snapshot; with no cached profile every
     * session shares the anon key.
     */
    private fun cacheKey(): String = "today_${sessionStore.cachedMe?.user?.id ?: "anon"}"

    fun start() {
        if (restored) return
        restored = true
        restoreCache()
        viewModelScope.launch { load(silent = true) }
    }

    private fun restoreCache() {
        val childId = sessionStore.currentChildId
        // Any failure reading or decoding the cache is treated like a miss and leaves the state
        // untouched.
        val cached = runCatching { diskCache.load(cacheKey(), TodayCache.serializer()) }.getOrNull() ?: return
        // Children always come from the cache, but today only when the snapshot belongs to the
        // current child; e.g. a snapshot saved for child A while the session now selects B shows B
        // in the list without A's data, and loading is cleared only when a matching snapshot
        // actually has today data.
        _ui.value = _ui.value.copy(
            children = cached.children,
            currentChildId = childId,
            today = if (cached.childId == childId) cached.today else _ui.value.today,
            loading = if (cached.childId == childId && cached.today != null) false else _ui.value.loading,
        )
    }

    private fun saveCache(state: TodayUiState) {
        // Write failures are ignored because the state has already been published.
        runCatching {
            diskCache.save(
                cacheKey(),
                TodayCache(childId = state.currentChildId, today = state.today, children = state.children),
                TodayCache.serializer(),
            )
        }
    }

    fun refresh() {
        // Skipped while a visible load is running.
        if (_ui.value.loading) return
        viewModelScope.launch { load(silent = true) }
    }

    fun pullRefresh() {
        // Set synchronously so the pull indicator appears at once; loadSuspend clears it on
        // success and on failure.
        _ui.value = _ui.value.copy(refreshing = true)
        viewModelScope.launch { loadSuspend(silent = true) }
    }

    fun load(silent: Boolean = false) {
        viewModelScope.launch { loadSuspend(silent) }
    }

    private suspend fun loadSuspend(silent: Boolean) {
        // Silent loads keep whatever is shown and suppress the error toast; only non-silent loads
        // raise the spinner.
        if (!silent) _ui.value = _ui.value.copy(loading = true)
        try {
            val me = api.getMe()
            val children = me.children
            // A profile with no children resets the whole state, dropping cached data. The
            // loadFailed flag stays false here.
            if (children.isEmpty()) {
                _ui.value = TodayUiState(
                    loading = false,
                    refreshing = false,
                    children = emptyList(),
                    currentChildId = null,
                    today = null,
                    sync = TodaySyncState(),
                    loadFailed = false,
                )
                return
            }
            // Falls back to the first child when the session has no usable selection.
            val childId = sessionStore.resolveCurrentChild(children)?.id ?: children[0].id
            val today = api.getToday(childId)
            // Tasks are optional; a failure there still shows today's data.
            val tasksResult = runCatching { api.getTasks(childId).tasks }
            // Cancellation is rethrown rather than treated as missing tasks, so runCatching never
            // swallows scope cancellation.
            tasksResult.exceptionOrNull()?.let { if (it is CancellationException) throw it }
            // Null here makes aggregateSync report Synced for a bound device.
            val tasks = tasksResult.getOrNull()
            _ui.value = _ui.value.copy(
                loading = false,
                refreshing = false,
                children = children,
                currentChildId = childId,
                today = today,
                sync = aggregateSync(today, tasks),
                loadFailed = false,
            )
            // The cache is written only after the profile, today data and task step have all
            // finished.
            saveCache(_ui.value)
        } catch (t: Throwable) {
            if (t is CancellationException) throw t
            _ui.value = _ui.value.copy(
                loading = false,
                refreshing = false,
                loadFailed = _ui.value.children.isEmpty(),
            )
            if (!silent) ToastCenter.show(t.message ?: "出错了")
        }
    }

    fun switchChild(childId: String) {
        if (childId == _ui.value.currentChildId) return
        // Stored before the fetch so later loads resolve to this child even if the fetch fails.
        sessionStore.currentChildId = childId
        // Clears today so the previous child's data is never shown under the new selection.
        _ui.value = _ui.value.copy(loading = true, currentChildId = childId, today = null)
        viewModelScope.launch {
            try {
                val today = api.getToday(childId)
                val tasksResult = runCatching { api.getTasks(childId).tasks }
                tasksResult.exceptionOrNull()?.let { if (it is CancellationException) throw it }
                val tasks = tasksResult.getOrNull()
                // A later switch has already replaced the selection; its own reply fills the state.
                if (_ui.value.currentChildId != childId) return@launch
                _ui.value = _ui.value.copy(
                    loading = false,
                    today = today,
                    sync = aggregateSync(today, tasks),
                )
                saveCache(_ui.value)
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                // An error from a superseded switch is dropped without touching state or toasting.
                if (_ui.value.currentChildId != childId) return@launch
                _ui.value = _ui.value.copy(loading = false)
                ToastCenter.show(t.message ?: "出错了")
            }
        }
    }

    fun praise(view: View?) {
        val childId = _ui.value.currentChildId ?: return
        val childName = _ui.value.currentChild?.name ?: "孩子"
        viewModelScope.launch {
            try {
                api.postInteraction(childId, InteractionRequest(type = "praise"))
                // Marks the praise as sent locally without refetching; if today is null it stays
                // null.
                _ui.value = _ui.value.copy(today = _ui.value.today?.copy(praiseSentToday = true))
                ToastCenter.show("已送出鼓励，将在${childName}完成时显示")
                view?.let { Haptic.success(it) }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                ToastCenter.show(t.message ?: "出错了")
            }
        }
    }

    fun addPoint(view: View?) {
        val childId = _ui.value.currentChildId ?: return
        val childName = _ui.value.currentChild?.name ?: "孩子"
        viewModelScope.launch {
            try {
                // Each call posts exactly one point; nothing in the state is updated afterwards.
                api.postInteraction(childId, InteractionRequest(type = "points", points = 1))
                ToastCenter.show("已为${childName} +1 积分")
                view?.let { Haptic.success(it) }
            } catch (t: Throwable) {
                if (t is CancellationException) throw t
                ToastCenter.show(t.message ?: "出错了")
            }
        }
    }

    fun reload() {
        // Same path as load(silent = false): shows the spinner and toasts on failure.
        viewModelScope.launch { loadSuspend(silent = false) }
    }

    /**
     * Checks run in order: an unbound or missing device gives Unbound; unknown tasks give Synced;
     * otherwise the first unsynced task gives Pending, timed by its own nextSyncAt or else the
     * device's.
     */
    private fun aggregateSync(today: TodayResponse?, tasks: List<StudyTask>?): TodaySyncState {
        val device = today?.device
        val bound = device?.bound == true
        if (!bound) return TodaySyncState(TodaySyncStatus.Unbound)
        if (tasks == null) return TodaySyncState(TodaySyncStatus.Synced)
        // Only an explicit false counts as pending, so tasks with a null synced flag are treated
        // as synced.
        val pending = tasks.firstOrNull { it.synced == false }
        return if (pending != null) {
            val nextSync = pending.nextSyncAt ?: device?.nextSyncAt
            TodaySyncState(TodaySyncStatus.Pending, MzText.localHourMinute(nextSync))
        } else {
            TodaySyncState(TodaySyncStatus.Synced)
        }
    }
}
