/*
 * Holds the state of an AI card-import preview. recognize runs a request supplied by the caller,
 * turns the returned notes into checkable candidates and moves the phase from Uploading to Result
 * or Failed. toggle flips candidates by id, and adoptDraft hands the checked ones back to the
 * caller as a SetDraft without saving anything. All changes go through _ui, which callers can only
 * read, as ui; reset restores the defaults.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.MagicNotesResponse
import ai.meltenix.parent.data.model.SetDraft
import ai.meltenix.parent.di.AiApi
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
class ImportCandidateViewModel @Inject constructor(
    @AiApi val aiApi: MozhiApi,
) : ViewModel() {

    private val _ui = MutableStateFlow(ImportCandidateUiState())
    val ui: StateFlow<ImportCandidateUiState> = _ui.asStateFlow()

    fun reset() {
        _ui.value = ImportCandidateUiState()
    }

    /** 调「识别词卡」辅助接口，把候选卡推到待预览层（不落库）。 */
    fun recognize(request: suspend () -> MagicNotesResponse) {
        // This runs synchronously before the launch, so the UI shows the upload phase and clears
        // any earlier error text before the request starts.
        _ui.update { it.copy(phase = ImportPhase.Uploading, failureMessage = "") }
        viewModelScope.launch {
            // Missing response fields fall back to a default summary or to empty strings, and each
            // card starts checked only when the response marks it as suggested.
            runCatching { request() }.onSuccess { resp ->
                _ui.update {
                    it.copy(
                        phase = ImportPhase.Result,
                        sourceSummary = resp.sourceSummary ?: "识别完成",
                        items = resp.items.map { n ->
                            CandidateItem(
                                front = n.front,
                                back = n.back ?: "",
                                example = n.example ?: "",
                                checked = n.suggested,
                                figureKey = n.figureKey ?: "",
                            )
                        },
                        suggestedTitle = resp.suggestedTitle ?: "",
                    )
                }
            }.onFailure { e ->
                if (e is CancellationException) throw e
                // Cancellation is rethrown above, so a cancelled scope ends the coroutine instead
                // of showing Failed. Any other error shows its message, or a default prompt when
                // it has none.
                _ui.update {
                    it.copy(phase = ImportPhase.Failed, failureMessage = e.message ?: "识别失败，请重试")
                }
            }
        }
    }

    fun toggle(id: String) {
        // Every item whose id matches is flipped, and an unknown id leaves the list as it was.
        _ui.update { s ->
            s.copy(items = s.items.map { if (it.id == id) it.copy(checked = !it.checked) else it })
        }
    }

    /**
     * 采用 → 转成 [SetDraft]。
     * 返回 null 表示没勾选任何卡（已 Toast 提示）。
     */
    fun adoptDraft(): SetDraft? {
        // For example, with 3 candidates and 2 checked, the toast reports 2 and the draft gets
        // those 2 cards in list order. Its title is the suggested title, which is empty when the
        // response gave none.
        val picked = _ui.value.items.filter { it.checked }
        if (picked.isEmpty()) {
            ToastCenter.show("至少勾选一张")
            return null
        }
        ToastCenter.show("已采用 ${picked.size} 张 AI 卡片")
        return SetDraft(
            title = _ui.value.suggestedTitle,
            source = "magic",
            cards = picked.map {
                SetDraft.DraftCard(
                    front = it.front,
                    back = it.back,
                    example = it.example,
                    figureKey = it.figureKey,
                )
            },
        )
    }
}
