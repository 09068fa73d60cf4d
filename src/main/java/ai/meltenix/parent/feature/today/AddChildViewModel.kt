/*
 * Turns the add-child form's selected indices into a CreateChildRequest and creates the child
 * through the API. It then stores the new id as the current child and sets up initial tasks.
 * submit sets ui.submitting before launching and clears it on either outcome. Success calls
 * onCreated; failure shows a toast. The companion lists map form indices to codes and labels.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.InitialTasks
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 添加孩子页 vm：把表单收集的信息转成 [CreateChildRequest] 创建孩子。
 * 成功后写入当前孩子，并创建初始任务（[InitialTasks.initialize]）。
 */
@HiltViewModel
class AddChildViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(AddChildUiState())
    val ui: StateFlow<AddChildUiState> = _ui.asStateFlow()

    fun submit(
        avatarIndex: Int,
        nickname: String,
        gradeIndex: Int,
        textbookIndex: Int,
        focusSelected: Set<Int>,
        onCreated: () -> Unit,
    ) {
        // Submitting is set synchronously here, so a second tap before the coroutine runs is
        // rejected; an empty focus set never submits.
        if (_ui.value.submitting || focusSelected.isEmpty()) return
        _ui.value = _ui.value.copy(submitting = true)
        viewModelScope.launch {
            runCatching {
                val name = nickname.trim().ifEmpty { "小宇" }
                // Out-of-range indices fall back to the first entry, e.g. avatarIndex 5 gives
                // avatars[0].
                val avatar = avatars.getOrElse(avatarIndex) { avatars[0] }
                // Zero-based picker index becomes the grade number, so index 0 sends 1.
                val grade = gradeIndex + 1
                val textbook = textbookCodes.getOrElse(textbookIndex) { textbookCodes[0] }
                // Sorting gives a stable order and unknown indices are dropped, e.g. {3, 0, 9}
                // becomes ["english_words", "math"].
                val focus = focusSelected.sorted().mapNotNull { focusCodes.getOrNull(it) }
                val created = api.createChild(
                    CreateChildRequest(name, avatar, grade, null, textbook, focus)
                )
                // The id is stored before initialization, so it stays set even if InitialTasks
                // throws and the failure branch runs.
                sessionStore.currentChildId = created.child.id
                InitialTasks.initialize(api, created.child.id)
                created
            }.onSuccess {
                _ui.value = _ui.value.copy(submitting = false)
                onCreated()
            }.onFailure {
                // runCatching also catches coroutine cancellation, so it is rethrown to let the
                // scope cancel normally.
                if (it is CancellationException) throw it
                _ui.value = _ui.value.copy(submitting = false)
                ToastCenter.show("创建失败，请检查网络后重试")
            }
        }
    }

    companion object {
        val avatars = listOf("宇", "墨", "星")
        val gradeLabels = listOf("一年级", "二年级", "三年级", "四年级", "五年级", "六年级")
        val textbookCodes = listOf("pep", "bnu", "oxford")
        val textbookLabels = listOf("人教版", "北师大版", "牛津版")
        val focusCodes = listOf("english_words", "poetry", "classics", "math")
        val focusLabels = listOf("英语单词", "古诗文", "国学常识", "数学口算")
    }
}
