/*
 * Holds an editable flashcard-set draft for a screen and turns it into server calls. All screen
 * state lives in one DraftUiState flow: the draft, which cards are expanded, which cards wait on
 * AI completion, the publishing flag and the child name. Each edit replaces that state through
 * update, so observers get a new copy. startFlow or setDraft resets the draft and the per-card id
 * sets before editing. completeCard and publish launch coroutines in the view-model scope, block
 * repeats with aiLoadingIds and publishing, and report results through ToastCenter.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CardInput
import ai.meltenix.parent.data.model.CompleteCardRequest
import ai.meltenix.parent.data.model.CreateSetRequest
import ai.meltenix.parent.data.model.CreateTaskRequest
import ai.meltenix.parent.data.model.MeResponse
import ai.meltenix.parent.data.model.SetDraft
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.MzText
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

@HiltViewModel
class DraftViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(DraftUiState())
    val ui: StateFlow<DraftUiState> = _ui.asStateFlow()

    /** 上次选择 */
    var publishScheduleIndex = 1
        private set
    /**
     * Index into visibilityOptions, where 0 is the family entry; setDraft sets it to 1 only when
     * the draft's visibility is public.
     */
    var publishVisibilityIndex = 0
        private set

    init {
        // The cached profile fills the child name at once, and the fetch below then overwrites it.
        // A failed fetch is swallowed by runCatching, so the cached name stays.
        sessionStore.cachedMe?.let { me -> _ui.update { it.copy(childName = resolveChildName(me)) } }
        viewModelScope.launch {
            runCatching { api.getMe() }.getOrNull()?.let { me ->
                _ui.update { it.copy(childName = resolveChildName(me)) }
            }
        }
    }

    /**
     * publish sends the first element of the entry picked by scheduleIndex as dailyCount, so the
     * default index 1 sends 10.
     */
    val scheduleOptions = listOf(5 to "每日 5 张", 10 to "每日 10 张", 20 to "每日 20 张")
    /**
     * The first elements are the visibility values sent to createSet.
     */
    val visibilityOptions = listOf("family" to "仅家庭", "public" to "公开到墨知社区")

    /**
     * Prefers the child matching the session's current id, then the first child, then a fixed
     * fallback name when the list is empty.
     */
    private fun resolveChildName(me: MeResponse): String {
        val currentChildId = sessionStore.currentChildId
        return me.children.find { it.id == currentChildId }?.name
            ?: me.children.firstOrNull()?.name ?: "孩子"
    }

    fun startFlow() {
        publishScheduleIndex = 1
        publishVisibilityIndex = 0
        // Clearing both id sets stops ids from an earlier draft from marking cards in the new one.
        _ui.update { it.copy(draft = SetDraft(), expandedIds = emptySet(), aiLoadingIds = emptySet()) }
    }

    fun setDraft(draft: SetDraft) {
        publishVisibilityIndex = if (draft.visibility == "public") 1 else 0
        _ui.update { it.copy(draft = draft, expandedIds = emptySet(), aiLoadingIds = emptySet()) }
    }

    fun current(): SetDraft = _ui.value.draft

    /**
     * Every draft edit funnels through here, so each one is applied to the latest state.
     */
    private fun mutateDraft(transform: (SetDraft) -> SetDraft) {
        _ui.update { it.copy(draft = transform(it.draft)) }
    }

    // ── 基础信息 ──
    fun setTitle(title: String) = mutateDraft { it.copy(title = title) }
    val subjectLabel: String get() = MzText.subjectLabel(_ui.value.draft.subject)
    val gradeLabel: String get() =
        _ui.value.draft.grade?.let { MzText.gradeLabel(it) } ?: "不限年级"

    /**
     * Cycles chinese, math, classics, english and back to chinese; any other value restarts at
     * chinese.
     */
    fun cycleSubject() = mutateDraft { d ->
        val next = when (d.subject) {
            "chinese" -> "math"; "math" -> "classics"; "classics" -> "english"; else -> "chinese"
        }
        d.copy(subject = next)
    }

    fun cycleGrade() = mutateDraft { d ->
        val cur = d.grade
        // Grade cycles null, 1 … 6 and back to null: 5 becomes 6, and 6 or any value outside 1..5
        // returns to no grade.
        val next = when {
            cur == null -> 1
            cur in 1..5 -> cur + 1
            else -> null
        }
        d.copy(grade = next)
    }

    /**
     * Tags are trimmed, and blanks and duplicates are dropped without a message. A fourth tag is
     * refused with a toast.
     */
    fun addTag(raw: String) {
        val tag = raw.trim()
        if (tag.isEmpty()) return
        val tags = _ui.value.draft.tags
        if (tags.contains(tag)) return
        if (tags.size >= 3) { ToastCenter.show("最多添加 3 个标签"); return }
        mutateDraft { it.copy(tags = it.tags + tag) }
    }

    fun removeTag(tag: String) = mutateDraft { it.copy(tags = it.tags.filter { t -> t != tag }) }

    // ── 卡片 CRUD ──
    fun addCard() = mutateDraft { it.copy(cards = it.cards + SetDraft.DraftCard()) }
    fun deleteCard(id: String) {
        mutateDraft { it.copy(cards = it.cards.filter { c -> c.id != id }) }
        // The id also leaves both per-card sets, so no expanded or loading marker outlives its
        // card.
        _ui.update { it.copy(expandedIds = it.expandedIds - id, aiLoadingIds = it.aiLoadingIds - id) }
    }

    fun toggleExpanded(id: String) {
        _ui.update { it.copy(expandedIds = if (it.expandedIds.contains(id)) it.expandedIds - id else it.expandedIds + id) }
    }

    fun setFront(id: String, v: String) = updateCard(id) { it.copy(front = v) }
    fun setBack(id: String, v: String) = updateCard(id) { it.copy(back = v) }
    fun setExample(id: String, v: String) = updateCard(id) { it.copy(example = v) }
    fun setMixHint(id: String, v: String) = updateCard(id) { it.copy(mixHint = v) }

    /**
     * Cards are matched by id; an unknown id leaves the list unchanged.
     */
    private fun updateCard(id: String, transform: (SetDraft.DraftCard) -> SetDraft.DraftCard) {
        mutateDraft { d -> d.copy(cards = d.cards.map { if (it.id == id) transform(it) else it }) }
    }

    /**
     * Counts the filled optional fields, from 0 to 2: a card with an example but a blank mixHint
     * gives 1.
     */
    fun extCount(card: SetDraft.DraftCard): Int =
        (if (card.example.trim().isNotEmpty()) 1 else 0) + (if (card.mixHint.trim().isNotEmpty()) 1 else 0)

    /**
     * Reads the same validCards list that publish sends.
     */
    val completeCount: Int get() = _ui.value.draft.validCards.size

    fun completeCard(id: String) {
        val card = _ui.value.draft.cards.firstOrNull { it.id == id } ?: return
        val front = card.front.trim()
        if (front.isEmpty()) { ToastCenter.show("先填写正面内容"); return }
        // A card already waiting on AI is not requested again; its id stays in aiLoadingIds until
        // success or failure removes it.
        if (_ui.value.aiLoadingIds.contains(id)) return
        _ui.update { it.copy(aiLoadingIds = it.aiLoadingIds + id) }
        viewModelScope.launch {
            runCatching { api.completeCard(CompleteCardRequest(front)) }
                .onSuccess { res ->
                    _ui.update { it.copy(aiLoadingIds = it.aiLoadingIds - id) }
                    // hasExt decides both whether the card expands to show the new fields and
                    // which toast is shown.
                    val hasExt = !res.example.isNullOrBlank() || !res.mixHint.isNullOrBlank()
                    // Only non-null response fields replace card values, so a null keeps what the
                    // user typed. If the card was deleted meanwhile, no card matches and nothing
                    // changes.
                    updateCard(id) {
                        it.copy(
                            back = res.back ?: it.back,
                            phonetic = res.phonetic ?: it.phonetic,
                            example = res.example ?: it.example,
                            mixHint = res.mixHint ?: it.mixHint,
                        )
                    }
                    if (hasExt) _ui.update { it.copy(expandedIds = it.expandedIds + id) }
                    ToastCenter.show(if (hasExt) "✦ AI 已补全释义 + 例句" else "✦ AI 已补全释义")
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    // Cancellation is rethrown above, so it ends the coroutine without a toast;
                    // any other error clears the loading marker here.
                    _ui.update { it.copy(aiLoadingIds = it.aiLoadingIds - id) }
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    /**
     * Stores the chosen indices without publishing, so later reads of the two index properties
     * return them.
     */
    fun rememberPublish(scheduleIndex: Int, visibilityIndex: Int) {
        publishScheduleIndex = scheduleIndex
        publishVisibilityIndex = visibilityIndex
    }

    fun publish(scheduleIndex: Int, visibilityIndex: Int, onDone: () -> Unit) {
        // The publishing flag ignores further calls while a request is in flight.
        if (_ui.value.publishing) return
        val d = _ui.value.draft
        val valid = d.validCards
        // Blank optional text becomes null; figureKey becomes null only when it is empty, without
        // trimming.
        val cards = valid.map {
            CardInput(
                front = it.front.trim(),
                back = it.back.trim(),
                phonetic = it.phonetic.trim().ifEmpty { null },
                example = it.example.trim().ifEmpty { null },
                mixHint = it.mixHint.trim().ifEmpty { null },
                figureKey = it.figureKey.takeIf(String::isNotEmpty),
            )
        }
        // Nothing is sent when no card is valid, and publishing stays false.
        if (cards.isEmpty()) { ToastCenter.show("至少完成一张卡片的正反面"); return }

        _ui.update { it.copy(publishing = true) }
        viewModelScope.launch {
            // Both calls share one runCatching, so an error from createTask takes the failure path
            // even when createSet has already created the set.
            runCatching {
                val created = api.createSet(
                    CreateSetRequest(
                        title = d.title.trim().ifEmpty { "未命名卡片集" },
                        subject = d.subject, grade = d.grade, tags = d.tags,
                        visibility = visibilityOptions[visibilityIndex].first,
                        source = d.source, cards = cards,
                    )
                )
                // 有当前孩子时，同时加入其每日任务
                val childId = sessionStore.currentChildId
                // The task links the new set's id to the current child with the daily count from
                // scheduleOptions; without a child id, only the set is created.
                if (!childId.isNullOrEmpty()) {
                    api.createTask(
                        childId, CreateTaskRequest(
                            setId = created.set.id, scheduleType = "daily",
                            dailyCount = scheduleOptions[scheduleIndex].first,
                            null,
                        ),
                    )
                }
            }.onSuccess {
                _ui.update { s -> s.copy(publishing = false) }
                ToastCenter.show("已保存并加入任务列表 · 今晚 21:00 同步")
                // onDone runs 900 ms after the toast, inside the view-model scope, so it is
                // skipped if the scope is cancelled first.
                delay(900)
                onDone()
            }.onFailure { e ->
                if (e is CancellationException) throw e
                _ui.update { it.copy(publishing = false) }
                ToastCenter.show(e.message ?: "出错了")
            }
        }
    }
}
