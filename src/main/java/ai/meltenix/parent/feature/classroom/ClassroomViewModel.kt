/*
 * Drives the classroom screen. It loads the family and the selected child's quizzes from the API,
 * publishes them as one ClassroomUiState through a StateFlow, and copies the list data to a disk
 * cache. When the view model is created, it restores that cache if it belongs to the current
 * child, so the first load can run without a loading state. The actions (starting a quiz, creating
 * an invite, joining a family) call the API, report through toasts and then reload silently, and
 * boolean flags drop repeated taps while a request runs. The top-level helpers build the labels
 * shown for roles, dates, quiz results and invites.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateQuizRequest
import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.JoinFamilyRequest
import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.Haptic
import ai.meltenix.parent.util.MzText
import android.view.View
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The init block and saveCache both use this key, so the cache is read and written under the same
 * entry.
 */
private const val CACHE_KEY = "mz_classroomCache"

/** 成员角色副文案：owner = 主理人 / 你，其余 = 观察者 · 仅可查看。 */
fun classroomMemberRoleSub(member: FamilyMember): String = when (member.role) {
    "owner" -> if (member.isMe) "主理人 · 你" else "主理人"
    else -> "观察者 · 仅可查看"
}

/** 相对日期（今天 / 昨天 / N 天前），无法解析时为空串。 */
fun classroomRelativeDay(iso: String?): String {
    // If the timestamp cannot be parsed, callers get an empty label, and classroomQuizSubtitle
    // then leaves out the day part.
    val instant = MzText.parseISO(iso) ?: return ""
    // This counts whole 24-hour periods, not calendar days. For example, 30 hours ago gives 1,
    // which shows as 昨天. A future timestamp gives a value of 0 or less, which shows as 今天.
    val days = ((Instant.now().toEpochMilli() - instant.toEpochMilli()) / 86_400_000L).toInt()
    return when {
        days <= 0 -> "今天"
        days == 1 -> "昨天"
        else -> "$days 天前"
    }
}

/** 作业副标题：待完成 / 正确数。 */
fun classroomQuizSubtitle(quiz: Quiz): String {
    val day = classroomRelativeDay(quiz.createdAt)
    // Any status other than pending is treated as finished and shows a score.
    if (quiz.status == "pending") return if (day.isEmpty()) "待完成" else "$day · 待完成"
    // A missing correct count shows as 0. For example, correct null with count 10 gives "0/10 正确".
    val rate = "${quiz.correct ?: 0}/${quiz.count} 正确"
    return if (day.isEmpty()) rate else "$day · $rate"
}

/** 邀请码过期提示，如「有效期至 07月16日 09:30」。 */
fun classroomInviteExpireLine(iso: String?): String? {
    val instant = MzText.parseISO(iso) ?: return null
    val formatter = DateTimeFormatter.ofPattern("MM月dd日 HH:mm")
    // The time is shown in the device's time zone, so the same code can show different times on
    // different phones.
    return "有效期至 " + instant.atZone(ZoneId.systemDefault()).format(formatter)
}

/** 邀请文案：「邀请你加入墨知家庭课堂，邀请码：<code>（<validLine>），在 App「课堂 → 加入家庭」输入即可。」 */
fun classroomInviteShareText(code: String, validLine: String?): String {
    // With no valid line, the brackets are left out and the code is followed directly by the
    // comma.
    val tail = validLine?.let { "（$it）" } ?: ""
    return "邀请你加入墨知家庭课堂，邀请码：$code$tail，在 App「课堂 → 加入家庭」输入即可。"
}

@HiltViewModel
class ClassroomViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore,
    private val diskCache: DiskCache,
) : ViewModel() {

    private val _ui = MutableStateFlow(ClassroomUiState())
    val ui: StateFlow<ClassroomUiState> = _ui.asStateFlow()

    /**
     * This is set only after the first load has finished, so later calls to loadInitial return
     * without loading again.
     */
    private var hasLoaded = false
    /**
     * These two flags are reset in finally blocks, so a failed request does not block the next
     * tap.
     */
    private var inviting = false
    private var startingQuiz = false

    // 是否已有可展示的缓存（有则静默刷新，不显示加载态）
    private var hasCache = false

    init {
        // 冷启动直接用磁盘缓存秒渲染（同 childId 才用），不闪骨架屏
        val cached = diskCache.load(CACHE_KEY, ClassroomCache.serializer())
        // The cache is used only when it belongs to the child that is currently selected;
        // otherwise the screen starts empty.
        if (cached != null && cached.childId == sessionStore.currentChildId) {
            _ui.value = _ui.value.copy(
                childId = cached.childId, childName = cached.childName,
                members = cached.members, children = cached.children, quizzes = cached.quizzes,
            )
            // This makes loadInitial skip the loading skeleton and load silently, so refresh
            // errors are not shown over the cached content.
            hasCache = true
        }
    }

    private fun saveCache() {
        val state = _ui.value
        // Only the list data is saved; the load flags and the open detail, invite and member
        // sheets are never cached.
        diskCache.save(
            CACHE_KEY,
            ClassroomCache(state.childId, state.childName, state.members, state.children, state.quizzes),
            ClassroomCache.serializer(),
        )
    }

    /** 首次进入标签：有缓存静默刷新；冷启动无缓存显示加载骨架 */
    fun loadInitial() {
        if (hasLoaded) return
        // With no cache, the skeleton is shown until the first load finishes, whether it succeeds
        // or fails.
        if (!hasCache) _ui.value = _ui.value.copy(loading = true)
        viewModelScope.launch {
            load(silent = hasCache)
            _ui.value = _ui.value.copy(loading = false)
            hasLoaded = true
        }
    }

    /** 下拉刷新 */
    fun pullRefresh() {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(refreshing = true)
            // The finally block clears refreshing even when the coroutine is cancelled.
            try { load(silent = true) } finally { _ui.value = _ui.value.copy(refreshing = false) }
        }
    }

    /** 静默后台刷新 */
    fun refresh() {
        viewModelScope.launch { load(silent = true) }
    }

    private suspend fun load(silent: Boolean) {
        try {
            val data = api.getFamily()
            val currentId = sessionStore.currentChildId
            // This picks the current child if the family still has it, otherwise the first child.
            // With no children, the id becomes null, the quizzes stay empty and the name falls
            // back to 孩子.
            val target = data.children.firstOrNull { it.id == currentId }
                ?: data.children.firstOrNull()
            val quizzes = target?.id?.let { id ->
                runCatching { api.getQuizzes(id).quizzes }.getOrDefault(emptyList())
            } ?: emptyList()
            _ui.value = _ui.value.copy(
                childId = target?.id,
                childName = target?.name ?: "孩子",
                members = data.members,
                children = data.children,
                quizzes = quizzes,
            )
            // The cache is written only after a successful update, so a failed load keeps the
            // previous snapshot.
            saveCache()
        } catch (e: Throwable) {
            // runCatching and this catch would otherwise swallow cancellation, so it is rethrown
            // to let the coroutine stop.
            if (e is kotlinx.coroutines.CancellationException) throw e
            // 有缓存时刷新失败静默，不打扰家长
            if (!silent) ToastCenter.show(e.message ?: "出错了")
        }
    }

    fun startQuiz(view: View? = null) {
        val childId = _ui.value.childId
        // Without a selected child there is nothing to send the quiz to, so the action stops here.
        if (childId == null) {
            ToastCenter.show("请先为孩子绑定档案")
            return
        }
        if (startingQuiz) return
        startingQuiz = true
        viewModelScope.launch {
            try {
                // The 10 matches the question count shown in the success toast.
                runCatching { api.createQuiz(childId, CreateQuizRequest(10)) }
                    .onSuccess {
                        val name = _ui.value.childName
                        ToastCenter.show("已向${name}的墨水屏发起抽测（10 题）")
                        view?.let { Haptic.success(it) }
                        // Reloads so that the new quiz appears in the list.
                        load(silent = true)
                    }
                    .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it; ToastCenter.show(it.message ?: "出错了") }
            } finally {
                startingQuiz = false
            }
        }
    }

    fun createInvite() {
        if (inviting) return
        inviting = true
        viewModelScope.launch {
            try {
                runCatching { api.createInvite() }
                    .onSuccess { resp ->
                        _ui.value = _ui.value.copy(
                            invite = ClassroomInvite(code = resp.inviteCode, expiresAt = resp.expiresAt),
                        )
                    }
                    .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it; ToastCenter.show(it.message ?: "出错了") }
            } finally {
                inviting = false
            }
        }
    }

    fun dismissInvite() {
        _ui.value = _ui.value.copy(invite = null)
    }

    fun joinFamily(code: String, view: View? = null) {
        // The code is trimmed so that a code with only spaces counts as empty and is rejected.
        val trimmed = code.trim()
        if (trimmed.isEmpty()) {
            ToastCenter.show("请输入邀请码")
            return
        }
        viewModelScope.launch {
            runCatching { api.joinFamily(JoinFamilyRequest(trimmed)) }
                .onSuccess { resp ->
                    ToastCenter.show("已加入 ${resp.family.name ?: "家庭"}")
                    view?.let { Haptic.success(it) }
                    // Reloads silently so the newly joined family's members and children appear.
                    load(silent = true)
                }
                .onFailure { if (it is kotlinx.coroutines.CancellationException) throw it; ToastCenter.show(it.message ?: "出错了") }
        }
    }

    fun openMember(member: FamilyMember) {
        _ui.value = _ui.value.copy(memberDetail = member)
    }
    fun dismissMember() {
        _ui.value = _ui.value.copy(memberDetail = null)
    }

    fun openQuiz(quiz: Quiz) {
        // The sheet opens at once with the summary quiz and a loading flag, and its items arrive
        // later.
        _ui.value = _ui.value.copy(detail = ClassroomDetailState(quiz = quiz, items = emptyList(), loading = true))
        viewModelScope.launch {
            runCatching { api.getQuiz(quiz.id) }
                .onSuccess { resp ->
                    val cur = _ui.value.detail
                    // The result is applied only if the sheet still shows this quiz. If the user
                    // closed it or opened another quiz, the result is dropped.
                    if (cur != null && cur.quiz.id == quiz.id) {
                        _ui.value = _ui.value.copy(
                            detail = ClassroomDetailState(quiz = resp.quiz, items = resp.items, loading = false),
                        )
                    }
                }
                .onFailure {
                    if (it is kotlinx.coroutines.CancellationException) throw it
                    val cur = _ui.value.detail
                    if (cur != null && cur.quiz.id == quiz.id) {
                        // On failure, the sheet stays open with the summary data and only the
                        // loading flag is cleared.
                        _ui.value = _ui.value.copy(detail = cur.copy(loading = false))
                    }
                    ToastCenter.show(it.message ?: "出错了")
                }
        }
    }

    /**
     * Clearing detail also makes any fetch still running for this quiz drop its result.
     */
    fun closeDetail() {
        _ui.value = _ui.value.copy(detail = null)
    }
}
