/*
 * Keeps the child setup screen's state as one immutable SetupUiState in a StateFlow, and every
 * input method replaces it with a copy. submitProfile sends a snapshot of that state to the API.
 * It creates the child on the first successful call and patches the same child on later calls,
 * storing the new id in both the UI state and SessionStore. refreshBindStatus and markBound set
 * the bound flag. finishSetup shows a welcome toast and calls back after a short pause.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.InitialTasks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.PatchChildRequest

@HiltViewModel
class SetupViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore
) : ViewModel() {

    /**
     * This is the only mutable state; callers observe it through the read-only ui flow.
     */
    private val _ui = MutableStateFlow(SetupUiState())
    val ui: StateFlow<SetupUiState> = _ui.asStateFlow()

    fun selectAvatar(index: Int) = _ui.update { it.copy(avatarIndex = index) }
    fun setNickname(value: String) = _ui.update { it.copy(nickname = value) }
    fun selectGrade(index: Int) = _ui.update { it.copy(gradeIndex = index) }
    fun selectTextbook(index: Int) = _ui.update { it.copy(textbookIndex = index) }

    fun toggleFocus(index: Int) = _ui.update { state ->
        val next = state.focusSelected.toMutableSet()
        // add returns false when the index is already selected, so the same call toggles: with {1,
        // 2}, toggling 2 gives {1} and toggling 3 gives {1, 2, 3}.
        if (!next.add(index)) next.remove(index)
        state.copy(focusSelected = next)
    }

    /**
     * Populates the bind step's device code from the first device returned.
     */
    fun refreshBindStatus() {
        viewModelScope.launch {
            runCatching { api.getDevices() }.onSuccess { response ->
                val device = response.devices.firstOrNull() ?: return@onSuccess
                _ui.update { it.copy(bound = true, boundDeviceCode = device.deviceCode) }
            }.onFailure {
                // Other failures are dropped without feedback; cancellation is rethrown so the
                // coroutine still cancels.
                if (it is CancellationException) throw it
            }
        }
    }

    fun submitProfile(onSuccess: () -> Unit) {
        // The state is read once before launching, so edits made while the request is in flight
        // are not sent.
        val snapshot = _ui.value
        // Blocks a second submission until the first one finishes; both outcome branches clear the
        // flag.
        if (snapshot.profileSubmitting) return
        _ui.update { it.copy(profileSubmitting = true) }
        viewModelScope.launch {
            runCatching {
                val existingId = snapshot.createdChildId
                // After a child has been created, resubmitting edits that child instead of
                // creating another.
                if (existingId != null) {
                    api.patchChild(
                        existingId,
                        PatchChildRequest(
                            name = snapshot.effectiveNickname,
                            avatar = snapshot.avatarChar,
                            grade = snapshot.grade,
                            textbook = snapshot.textbookCode,
                            focus = snapshot.selectedFocusCodes
                        )
                    )
                } else {
                    val child = api.createChild(
                        CreateChildRequest(
                            name = snapshot.effectiveNickname,
                            avatar = snapshot.avatarChar,
                            grade = snapshot.grade,
                            textbook = snapshot.textbookCode,
                            focus = snapshot.selectedFocusCodes
                        )
                    ).child
                    // The id is stored before InitialTasks runs, so if that call throws, the
                    // failure branch runs and a retry patches the existing child.
                    _ui.update { it.copy(createdChildId = child.id) }
                    sessionStore.currentChildId = child.id
                    InitialTasks.initialize(api, child.id)
                }
            }.onSuccess {
                _ui.update { it.copy(profileSubmitting = false) }
                onSuccess()
            }.onFailure {
                _ui.update { it.copy(profileSubmitting = false) }
                // The flag is cleared before rethrowing, so cancellation cannot leave it stuck.
                if (it is CancellationException) throw it
                ToastCenter.show("创建失败，请检查网络后重试")
            }
        }
    }

    fun markBound() = _ui.update { it.copy(bound = true) }

    fun finishSetup(onDone: () -> Unit) {
        // submitting is never reset, so only the first call per view model shows the toast and
        // schedules onDone.
        if (_ui.value.submitting) return
        _ui.update { it.copy(submitting = true) }
        viewModelScope.launch {
            ToastCenter.show("欢迎！${_ui.value.effectiveNickname} 的学习之旅开始了")
            // onDone runs 800 ms after the toast is shown.
            delay(800)
            onDone()
        }
    }

    /**
     * Code and label lists are parallel by index, so TEXTBOOK_CODES[1] pairs with
     * TEXTBOOK_LABELS[1].
     */
    companion object {
        val AVATARS = listOf("宇", "墨", "星")
        val GRADE_LABELS = listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级")
        val TEXTBOOK_CODES = listOf("pep", "bnu", "oxford")
        val TEXTBOOK_LABELS = listOf("人教版", "北师大版", "牛津版")
        val FOCUS_CODES = listOf("english_words", "poetry", "classics", "math")
        val FOCUS_LABELS = listOf("英语单词", "古诗文", "国学常识", "数学口算")
    }
}
