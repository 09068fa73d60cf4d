/*
 * Registers the classroom root route and draws the family classroom screen from the state exposed
 * by ClassroomViewModel. ClassroomScreen collects that state, starts the first load once and
 * refreshes on later resumes. It passes plain callbacks down to ClassroomContent, whose rows
 * render the start-quiz banner, the family members and the recent quizzes. Taps flow back up as
 * view-model calls, and each non-null detail, invite or memberDetail in the state opens its own
 * bottom sheet. Only the join dialog's visibility and typed code live in composition instead of
 * the view model.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.FamilyChildBrief
import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPageHeader
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.ClassroomRoute
import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Mist
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.Screen
import ai.meltenix.parent.ui.theme.Stone
import ai.meltenix.parent.ui.theme.Vermilion
import ai.meltenix.parent.ui.theme.White
import ai.meltenix.parent.util.Haptic

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Adds a single destination to the graph, so the classroom root route always shows
 * ClassroomScreen.
 */
fun NavGraphBuilder.classroomDestinations(
    nav: NavHostController,
    router: MainRouter,
) {
    composable(ClassroomRoute.Root.route) {
        ClassroomScreen()
    }
}

/**
 * 家庭课堂主屏：顶栏(MzPageHeader) + 下拉刷新 + 主体滚动(开始抽测 / 家庭成员 / 最近抽测)
 * + 弹层(ModalBottomSheet) + 加入家庭弹层(AlertDialog)。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ClassroomScreen() {
    // hiltViewModel ties the view model to the current navigation entry, so it and its state
    // survive recomposition and configuration changes while this destination stays on the back
    // stack.
    val viewModel: ClassroomViewModel = hiltViewModel()
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates made while the screen is hidden show up once it is visible again.
    val state by viewModel.ui.collectAsStateWithLifecycle()
    val view = LocalView.current
    val context = LocalContext.current

    // These are kept as MutableState holders rather than just delegated vars so that
    // ClassroomJoinButton can be handed the holders themselves and share the values this screen
    // observes.
    val joinPresentedState = remember { mutableStateOf(false) }
    val joinCodeState = remember { mutableStateOf("") }
    var joinPresented by joinPresentedState
    var joinCode by joinCodeState

    // Keyed on Unit, this effect runs once each time the screen enters composition and is not
    // relaunched by recomposition.
    LaunchedEffect(Unit) { viewModel.loadInitial() }
    // 回到前台时刷新；首次进入由 loadInitial 加载。
    var resumed by remember { mutableStateOf(false) }
    // ON_RESUME also fires on first entry, right after loadInitial is launched, and the flag
    // swallows that event so data is not loaded twice. For example, the first resume only sets the
    // flag, and a resume after going to the background calls refresh. Opening the share chooser
    // pauses this activity, so coming back from it also triggers a refresh.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        if (resumed) viewModel.refresh() else resumed = true
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Screen),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        MzPageHeader("家庭课堂")
        val refreshState = rememberPullToRefreshState()
        // The pull indicator follows state.refreshing, which is separate from state.loading, so a
        // pull refresh keeps the current content on screen and the indicator spins until the view
        // model clears the flag.
        PullToRefreshBox(
            isRefreshing = state.refreshing,
            onRefresh = { viewModel.pullRefresh() },
            modifier = Modifier.fillMaxSize(),
            state = refreshState,
        ) {
            // While state.loading is true, the whole body is replaced by a spinner, so
            // ClassroomContent and its tap handlers are not composed at all.
            if (state.loading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
                    CircularProgressIndicator(modifier = Modifier.padding(top = 120.dp), color = Stone)
                }
            } else {
                // Only the start-quiz tap fires its haptic here and also passes the view to
                // startQuiz, because the row composables fire their own haptics. The join tap
                // clears the previous code before showing the dialog, so every reopen starts
                // empty.
                ClassroomContent(
                    state = state,
                    onStartQuiz = {
                        Haptic.light(view)
                        viewModel.startQuiz(view)
                    },
                    onInvite = { viewModel.createInvite() },
                    onJoinTap = {
                        joinCode = ""
                        joinPresented = true
                    },
                    onMemberTap = { viewModel.openMember(it) },
                    onQuizTap = { viewModel.openQuiz(it) },
                )
            }
        }
    }

    // 抽测详情弹层
    state.detail?.let { detail ->
        val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The sheet is composed only while state.detail is non-null. Dismissing calls closeDetail,
        // and the sheet is removed once the view model clears detail. skipPartiallyExpanded makes
        // it open straight to full height.
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { viewModel.closeDetail() },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            containerColor = White,
        ) {
            ClassroomQuizDetailContent(detail.quiz, detail.items, detail.loading)
        }
    }

    // 邀请分享弹层
    state.invite?.let { invite ->
        val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // The share callback builds a plain-text ACTION_SEND intent. Wrapping it in createChooser
        // makes the system show its app picker every time instead of going straight to a default
        // app.
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { viewModel.dismissInvite() },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            containerColor = White,
        ) {
            ClassroomInviteContent(invite) { text ->
                // 系统分享
                val intent = android.content.Intent().apply {
                    action = android.content.Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(android.content.Intent.EXTRA_TEXT, text)
                }
                // The chooser is started from the composition's context.
                context.startActivity(android.content.Intent.createChooser(intent, "分享邀请码"))
            }
        }
    }

    // 成员详情弹层
    state.memberDetail?.let { member ->
        val sheetState = androidx.compose.material3.rememberModalBottomSheetState(skipPartiallyExpanded = true)
        // Shown while state.memberDetail is non-null, and dismissing hands control back to the
        // view model through dismissMember.
        androidx.compose.material3.ModalBottomSheet(
            onDismissRequest = { viewModel.dismissMember() },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
            containerColor = White,
        ) {
            ClassroomMemberDetailContent(member)
        }
    }

    // 加入家庭弹层
    if (joinPresented) {
        // Tapping outside, pressing back and the cancel button all just hide the dialog and leave
        // joinCode as it is. The next onJoinTap clears it.
        AlertDialog(
            onDismissRequest = { joinPresented = false },
            title = { Text("加入家庭") },
            text = {
                Column {
                    Text(
                        "输入家人分享的邀请码，加入同一家庭课堂。",
                        color = Stone,
                        fontSize = 13.sp,
                    )
                    // Each edit is uppercased before it is stored, so typing "ab12" shows and
                    // keeps "AB12".
                    OutlinedTextField(
                        value = joinCode,
                        onValueChange = { joinCode = it.uppercase() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 12.dp),
                        placeholder = { Text("邀请码") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                // The code goes as typed; joinFamily trims it and rejects a blank one. The dialog
                // closes at once without waiting for the join result, which arrives as a toast.
                ClassroomJoinButton(viewModel, view, joinPresentedState, joinCodeState)
            },
            dismissButton = {
                TextButton(onClick = { joinPresented = false }) { Text("取消") }
            },
            containerColor = White,
        )
    }
}

/**
 * Stateless body that scrolls as one column. It renders only what it receives and reports taps
 * through the callbacks, with the three sections spaced 20dp apart.
 */
@Composable
private fun ClassroomContent(
    state: ClassroomUiState,
    onStartQuiz: () -> Unit,
    onInvite: () -> Unit,
    onJoinTap: () -> Unit,
    onMemberTap: (FamilyMember) -> Unit,
    onQuizTap: (Quiz) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // Only the child's name is passed down, for the banner subtitle.
        StartQuizCard(childName = state.childName, onClick = onStartQuiz)

        MzSectionLabel("家庭成员", modifier = Modifier.padding(top = 4.dp))
        MembersCard(
            children = state.children,
            members = state.members,
            onMemberTap = onMemberTap,
            onInvite = onInvite,
            onJoinTap = onJoinTap,
        )

        MzSectionLabel("最近抽测", modifier = Modifier.padding(top = 4.dp))
        QuizzesCard(quizzes = state.quizzes, onQuizTap = onQuizTap)
    }
}

/**
 * The whole rounded banner is one click target without a ripple. Haptic feedback for it comes from
 * the caller's onStartQuiz, not from here.
 */
@Composable
private fun StartQuizCard(childName: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(MzRadius.hero))
            .background(Vermilion)
            .clickableNoRipple { onClick() }
            .padding(20.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Filled.Checklist,
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = Paper,
        )
        // weight(1f) lets the two text lines take the remaining width, which pushes the play
        // circle to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text("立即开始抽测", color = Paper, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(
                "从${childName}近期卡片中随机出 10 题",
                color = Paper.copy(alpha = 0.7f),
                fontSize = 12.sp,
            )
        }
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(Paper.copy(alpha = 0.20f)),
            contentAlignment = Alignment.Center,
        ) {
            Text("▶", color = Paper, fontSize = 13.sp)
        }
    }
}

/**
 * Children are listed first and then members, each row followed by a divider. The last member's
 * divider therefore separates the list from the invite row. When both lists are empty, only the
 * two action rows and the divider between them remain. Child rows take no taps; member rows report
 * the tapped member.
 */
@Composable
private fun MembersCard(
    children: List<FamilyChildBrief>,
    members: List<FamilyMember>,
    onMemberTap: (FamilyMember) -> Unit,
    onInvite: () -> Unit,
    onJoinTap: () -> Unit,
) {
    MzCard(padding = 0.dp) {
        children.forEach { child ->
            ClassroomChildRow(child)
            ClassroomDivider()
        }
        members.forEach { member ->
            ClassroomMemberRow(member, onTap = { onMemberTap(member) })
            ClassroomDivider()
        }
        ClassroomActionRow(glyph = "＋", label = "邀请家人", onTap = onInvite)
        ClassroomDivider()
        ClassroomActionRow(glyph = "↳", label = "输入邀请码加入家庭", onTap = onJoinTap)
    }
}

@Composable
private fun ClassroomChildRow(child: FamilyChildBrief) {
    // A null name falls back to the default label. The avatar shows the first character, so an
    // empty name gives an empty avatar.
    val name = child.name ?: "孩子"
    // A null age drops the suffix, so age 8 reads "孩子 · 8 岁" and a missing age reads just "孩子".
    val ageSuffix = child.age?.let { " · $it 岁" } ?: ""
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ClassroomAvatar(name.take(1), Vermilion, Paper)
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(name, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text("孩子$ageSuffix", color = Stone, fontSize = 11.sp)
        }
        // The online dot and label are drawn only when the child is online. Otherwise the row ends
        // after the name column.
        if (child.online) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(modifier = Modifier.size(6.dp).clip(CircleShape).background(Ink))
                Text("在线", color = Ink, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun ClassroomMemberRow(
    member: FamilyMember,
    onTap: () -> Unit,
) {
    val view = LocalView.current
    val name = member.name ?: "成员"
    // Only the exact role string "owner" counts. Any other role, including null, gets the Mist
    // avatar with Ink text, while the owner gets Ink with Paper text.
    val isOwner = member.role == "owner"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickableNoRipple {
                Haptic.light(view)
                onTap()
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ClassroomAvatar(
            name.take(1),
            if (isOwner) Ink else Mist,
            if (isOwner) Paper else Ink,
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            Text(name, color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Text(classroomMemberRoleSub(member), color = Stone, fontSize = 11.sp)
        }
        Text("›", color = Stone, fontSize = 16.sp)
    }
}

/**
 * Shared shape for the invite and join rows: a bordered circle holding the glyph, then the label,
 * all in Vermilion. Each tap fires a light haptic before calling onTap.
 */
@Composable
private fun ClassroomActionRow(glyph: String, label: String, onTap: () -> Unit) {
    val view = LocalView.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickableNoRipple {
                Haptic.light(view)
                onTap()
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(White)
                .border(1.dp, Vermilion.copy(alpha = 0.5f), CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            Text(glyph, color = Vermilion, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        Text(label, color = Vermilion, fontSize = 15.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * An empty list shows the empty state in place of any rows.
 */
@Composable
private fun QuizzesCard(quizzes: List<Quiz>, onQuizTap: (Quiz) -> Unit) {
    MzCard(padding = 0.dp) {
        if (quizzes.isEmpty()) {
            MzEmptyState(title = "暂无抽测记录", glyph = "考")
        } else {
            quizzes.forEachIndexed { index, quiz ->
                ClassroomQuizRow(quiz, onTap = { onQuizTap(quiz) })
                // Dividers go only between rows. With three quizzes they follow index 0 and 1 but
                // not 2, so the card's bottom edge has no trailing line.
                if (index != quizzes.size - 1) ClassroomDivider()
            }
        }
    }
}

@Composable
private fun ClassroomQuizRow(
    quiz: Quiz,
    onTap: () -> Unit,
) {
    val view = LocalView.current
    // Only the exact status "pending" is treated as unfinished. Every other status, null included,
    // shows a score.
    val pending = quiz.status == "pending"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .clickableNoRipple {
                Haptic.light(view)
                onTap()
            }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                quiz.title ?: "抽测",
                color = Ink,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When the relative-day text is empty, the second line is left out and the row holds
            // just the title.
            val rel = classroomRelativeDay(quiz.createdAt)
            if (rel.isNotEmpty()) Text(rel, color = Stone, fontSize = 11.sp)
        }
        // The pill's colours follow the pending flag: Mist with Stone text for pending, Ink with
        // Paper text for finished.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(MzRadius.pill))
                .background(if (pending) Mist else Ink)
                .padding(horizontal = 8.dp, vertical = 4.dp),
        ) {
            // A null correct count shows as 0, so correct=7 with count=10 reads "7/10 正确" and a
            // null correct with count=10 reads "0/10 正确".
            val text = if (pending) "待完成" else "${quiz.correct ?: 0}/${quiz.count} 正确"
            Text(
                text,
                color = if (pending) Stone else Paper,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text("›", color = Stone, fontSize = 16.sp)
    }
}
