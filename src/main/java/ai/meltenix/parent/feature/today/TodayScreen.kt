/*
 * Renders the Today tab as a Compose screen. It collects UI state from a Hilt-provided
 * TodayViewModel and picks one of three layouts: a load-failure panel, an empty-profile panel, or
 * the stacked sections. Each section is a private composable that takes plain values or the
 * nullable TodayResponse and falls back to zeros or placeholder text, so it can draw before data
 * arrives. User actions go back up as lambdas, which the screen forwards to view-model methods,
 * the navigation controller or the main router. The two bottom-sheet flags stay local, and a third
 * flag chains them so the add-child sheet opens only after the switch sheet has closed.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.TodayResponse
import ai.meltenix.parent.data.model.TodayWrongCard
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzGlyphAvatar
import ai.meltenix.parent.ui.components.MzPageHeader
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzProgressBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.TodayRoute
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import ai.meltenix.parent.util.MzText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import kotlin.math.roundToInt

/**
 * 今日页。
 *
 * 5 区结构：
 *  1. 顶部 pill：`<孩子头像 · 名字 · 年级> ▾` → 触发 [TodayChildSwitchSheet]
 *  2. 进度卡：深色 ink 卡，显示 learned/total/完成率/用时/连续，按钮进入任务管理
 *  3. 持续易错：最多 3 张易错卡片，每行一条 `front vs hint` + 错几次
 *  4. 一键互动卡：鼓励 / 加积分两个 Button
 *  5. 同步状态条：灰底两端文字 + 下次同步时间
 *
 * 顶部不渲染 TopAppBar；改用 [MzPageHeader]。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayScreen(nav: NavHostController, router: MainRouter) {
    // hiltViewModel scopes the view model to the current navigation entry, so it outlives
    // recomposition. ui is collected in a lifecycle-aware way and stops updating while the
    // lifecycle is below STARTED.
    val vm: TodayViewModel = hiltViewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    // The host View is read once here because Haptic.light, vm.praise and vm.addPoint all take a
    // View argument.
    val view = LocalView.current

    // 孩子切换 / 新建档案 sheet 状态——保留在 Screen 层（UI 状态）
    var switchSheetOpen by remember { mutableStateOf(false) }
    // Set to true by the empty-state button or by the hand-off from the switch sheet, and cleared
    // only by the add-child sheet's own dismiss or create callbacks.
    var addChildOpen by remember { mutableStateOf(false) }
    // 切换 sheet 关闭后是否接着打开新建档案 sheet
    var addChildAfterSwitch by remember { mutableStateOf(false) }

    // 首屏加载；onResume 时刷新（LifecycleEventEffect）
    LaunchedEffect(Unit) { vm.start() }
    // LifecycleEventEffect also delivers ON_RESUME when the screen enters composition while
    // already resumed, so on first display both start and refresh can run.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refresh() }

    // PullToRefresh：M3 组件
    val pullState = rememberPullToRefreshState()

    // The header sits outside PullToRefreshBox, so it stays fixed while the content below it is
    // pulled.
    Column(Modifier.fillMaxSize().background(screen)) {
        MzPageHeader(title = "今日")

        // The indicator follows ui.refreshing rather than the gesture alone, so it stays visible
        // until the view model clears that flag; pulling calls pullRefresh, a different entry
        // point from the ON_RESUME refresh.
        PullToRefreshBox(
            isRefreshing = ui.refreshing,
            onRefresh = { vm.pullRefresh() },
            modifier = Modifier.fillMaxSize(),
            state = pullState,
        ) {
            // The column is made scrollable because PullToRefreshBox detects the pull through
            // nested scroll events, which a non-scrolling child would not send.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp)
                    .padding(top = 4.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Branches are tested in order. No children plus loadFailed beats the empty state,
                // and the empty state needs loading to be false. So with no children while still
                // loading, or with children present after a failure, the else branch draws the
                // sections with currentChild and today possibly null.
                when {
                    // loadFailed：仅顶部 Empty + 重试按钮（复用 EmptyState；不渲染其他区块）
                    ui.children.isEmpty() && ui.loadFailed -> {
                        Column(
                            Modifier.fillMaxWidth().padding(top = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            MzEmptyState(
                                glyph = "墨",
                                title = "加载失败",
                                subtitle = "网络异常，请检查网络后重试",
                            )
                            // Retry calls vm.load directly, not refresh or pullRefresh.
                            MzPrimaryButton(
                                text = "重试",
                                onClick = { vm.load() },
                            )
                        }
                    }
                    // 空态：无孩子档案引导
                    ui.children.isEmpty() && !ui.loading -> {
                        Column(
                            Modifier.fillMaxWidth().padding(top = 40.dp),
                            verticalArrangement = Arrangement.spacedBy(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            MzEmptyState(
                                glyph = "墨",
                                title = "还没有孩子档案",
                                subtitle = "新建孩子档案后，即可查看每日学习进度",
                            )
                            // From the empty state the add-child sheet opens at once, without
                            // passing through the switch sheet.
                            MzPrimaryButton(
                                text = "新建孩子档案",
                                onClick = { addChildOpen = true },
                            )
                        }
                    }
                    // 子项接收可空的 ui.today
                    else -> {
                        // 区 1：child pill
                        TodayChildPill(
                            child = ui.currentChild,
                            onClick = {
                                Haptic.light(view)
                                switchSheetOpen = true
                            },
                        )

                        // 区 2：progress card（ink 深色 + hero 卡）
                        TodayProgressCard(
                            today = ui.today,
                            onTasks = {
                                Haptic.light(view)
                                nav.navigate(TodayRoute.Tasks.route)
                            },
                        )

                        // 区 3：wrong cards
                        TodayWrongCardSection(
                            today = ui.today,
                            onAll = {
                                Haptic.light(view)
                                router.openWrongBook()
                            },
                        )

                        // 区 4：interact card
                        TodayInteractCard(
                            praiseSent = ui.today?.praiseSentToday == true,
                            onPraise = { vm.praise(view) },
                            onAddPoint = { vm.addPoint(view) },
                        )

                        // 区 5：sync 状态栏
                        TodaySyncBar(state = ui.sync)
                    }
                }
            }
        }
    }

    // 孩子切换 sheet
    if (switchSheetOpen) {
        // onPick closes the sheet before calling switchChild. onNew only sets the hand-off flag
        // and closes the sheet, leaving the add-child sheet to be opened by onDismiss or by the
        // effect below, whichever sees the flag first.
        TodayChildSwitchSheet(
            children = ui.children,
            currentId = ui.currentChildId,
            onDismiss = {
                switchSheetOpen = false
                // sheet 关闭时，若已标记 addChildAfterSwitch 则打开新建 sheet
                if (addChildAfterSwitch) {
                    // The flag is cleared before addChildOpen is set, so the effect keyed on
                    // switchSheetOpen, which checks the same flag, finds nothing left to hand on.
                    addChildAfterSwitch = false
                    addChildOpen = true
                }
            },
            onPick = { id ->
                switchSheetOpen = false
                vm.switchChild(id)
            },
            onNew = {
                // 关闭切换 sheet + 标记"关闭后打开新建档案 sheet"
                addChildAfterSwitch = true
                switchSheetOpen = false
            },
        )
    }

    // Closing the switch sheet from code (onNew) does not call its onDismiss, so the flag is handed
    // on here once the sheet has left.
    LaunchedEffect(switchSheetOpen) {
        // The effect restarts on every change of switchSheetOpen; on first composition both flags
        // are false, so it does nothing.
        if (!switchSheetOpen && addChildAfterSwitch) {
            addChildAfterSwitch = false
            addChildOpen = true
        }
    }

    // Dismissing the sheet only closes it; a successful create also calls vm.reload.
    if (addChildOpen) {
        TodayAddChildSheet(
            onDismiss = { addChildOpen = false },
            onCreated = {
                addChildOpen = false
                // 刷新以载入新孩子
                vm.reload()
            },
        )
    }
}

// region: TodayChildPill

@Composable
private fun TodayChildPill(child: Child?, onClick: () -> Unit) {
    // The pill draws from a null child as well, using the fallback glyph and label from the two
    // helpers below.
    val glyph = pillGlyph(child)
    val label = childLabel(child)
    Row(
        modifier = Modifier
            .height(44.dp)
            .clip(RoundedCornerShape(MzRadius.pill))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(MzRadius.pill))
            .clickableNoRipple(onClick = onClick)
            .padding(start = 4.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The avatar size is fixed at 28dp inside the 44dp-high pill, which has 4dp padding on the
        // start side only.
        MzGlyphAvatar(glyph = glyph, size = 28.dp)
        Text(
            text = label,
            color = ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            text = "▾",
            color = stone,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Tries three sources in order: a non-empty avatar string, then the last character of the name,
 * then a fixed glyph. For example, an empty avatar with name "AB" gives "B", and a null child or
 * an empty name reaches the fixed glyph.
 */
private fun pillGlyph(child: Child?): String =
    child?.avatar?.takeIf { it.isNotEmpty() }
        ?: child?.name?.lastOrNull()?.toString()
        ?: "宇"

/**
 * With a grade, the label joins the name and MzText.gradeLabel(grade) with a middle dot; with no
 * grade, only the name is shown.
 */
private fun childLabel(child: Child?): String = when {
    // With no current child (the first load still running) the pill shows a neutral label.
    child == null -> "孩子"
    child.grade != null -> "${child.name} · ${MzText.gradeLabel(child.grade)}"
    else -> child.name
}

// endregion

// region: TodayProgressCard

@Composable
private fun TodayProgressCard(today: TodayResponse?, onTasks: () -> Unit) {
    // Every figure defaults to 0 when today is null, so the card draws a zeroed state while data
    // is missing.
    val learned = today?.learned ?: 0
    val total = today?.total ?: 0
    // The total > 0 guard keeps a 0/0 float division from producing NaN for the bar and the
    // percentage. For example, 7 learned of 20 gives rate 0.35 and ratePct 35.
    val rate = if (total > 0) learned.toFloat() / total.toFloat() else 0f
    // roundToInt rounds to the nearest whole percent, so 2 of 3 (66.67) shows as 67.
    val ratePct = (rate * 100).roundToInt()
    val minutes = today?.minutes ?: 0
    val streak = today?.streakDays ?: 0

    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        // 行 1：标签 + 完成率
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("今日学习", color = paper.copy(alpha = .5f), fontSize = 12.sp, letterSpacing = 2.sp)
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "$learned",
                        color = paper,
                        style = MzNumberStyle(size = 34),
                    )
                    Text(
                        text = " / $total 张",
                        color = paper.copy(alpha = .5f),
                        fontSize = 16.sp, fontWeight = FontWeight.Medium,
                    )
                }
            }
            // The weighted spacer pushes the percentage column to the right edge, whatever the
            // width of the count.
            Spacer(Modifier.weight(1f))
            Column(
                horizontalAlignment = Alignment.End,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(
                        text = "$ratePct",
                        color = paper,
                        style = MzNumberStyle(size = 28),
                    )
                    Text("%", color = paper, fontSize = 15.sp)
                }
                Text("完成率", color = paper.copy(alpha = .5f), fontSize = 11.sp)
            }
        }

        // 行 2：进度条——vermilion 填充 + paper 透明 .15 轨道
        MzProgressBar(
            progress = rate,
            modifier = Modifier.padding(top = 16.dp),
            color = vermilion,
            trackColor = paper.copy(alpha = .15f),
        )

        // 行 3：用时 / 连续 文案 + "任务管理" 按钮
        Row(
            Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // minutes and streak show 0 while today is null, from the defaults above.
            Text(
                text = "用时 $minutes 分钟 · \uD83D\uDD25 连续 $streak 天",
                color = paper.copy(alpha = .6f),
                fontSize = 12.sp,
            )
            Spacer(Modifier.weight(1f))
            // The outer Box takes the click and has a 44dp minimum height, so the tap target is
            // taller than the small pill drawn inside it.
            Box(
                modifier = Modifier
                    .defaultMinSize(minHeight = 44.dp)
                    .clickableNoRipple {
                        // The onTasks lambda passed by TodayScreen gives the haptic.
                        onTasks()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(MzRadius.pill))
                        .background(paper.copy(alpha = .15f))
                        .padding(horizontal = 12.dp, vertical = 7.dp),
                ) {
                    Text("任务管理 ›", color = paper, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

// endregion

// region: TodayWrongCardSection

@Composable
private fun TodayWrongCardSection(today: TodayResponse?, onAll: () -> Unit) {
    // orEmpty turns both a null today and a null list into an empty list, so the header count
    // reads 0 and the placeholder line is shown.
    val wrongCards = today?.wrongCards.orEmpty()

    MzCard {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(vermilion),
            )
            // The header counts the whole list while at most three rows are drawn below, so five
            // cards read "· 5" but show three rows.
            Text(
                text = "持续易错 · ${wrongCards.size}",
                color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.weight(1f))
            // "全部 →" 跳错题本（最小触达区 44dp 包外围）
            Box(
                modifier = Modifier
                    .defaultMinSize(minHeight = 44.dp)
                    .clickableNoRipple {
                        // As with the tasks button, the caller's onAll gives the haptic.
                        onAll()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "全部 →",
                    color = vermilion,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        // The 12dp spacer above is kept in both branches, so the placeholder line sits where the
        // first row would be.
        if (wrongCards.isEmpty()) {
            Text("暂无持续易错", color = stone, fontSize = 13.sp)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // 最多 3 张
                wrongCards.take(3).forEach { card ->
                    TodayWrongRow(card = card)
                }
            }
        }
    }
}

/**
 * In both branches the main text takes weight(1f), and the count text is measured first, so "错 N
 * 次" always stays whole at the right end. In the parsed branch only the right-hand part is
 * ellipsized.
 */
@Composable
private fun TodayWrongRow(card: TodayWrongCard) {
    // hint 能拆成 "front vs hint" 时分段显示，否则显示 front
    val parsed = parseHint(card.hint)
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // parsed is non-null only when the hint splits into two non-empty sides; otherwise
        // card.front is shown and hint is not displayed.
        if (parsed != null) {
            // 左：front vs hint 主文；右：错 N 次
            Row(Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    parsed.first, color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                )
                Text(" vs ", color = stone, fontSize = 13.sp)
                Text(
                    text = parsed.second,
                    color = ink, fontSize = 13.sp,
                    overflow = TextOverflow.Ellipsis, maxLines = 1,
                )
            }
        } else {
            Text(
                text = card.front,
                color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f),
            )
        }
        // wrongCount is shown as-is, with no pluralisation or cap.
        Text(
            text = "错 ${card.wrongCount} 次",
            color = stone, fontSize = 13.sp,
        )
    }
}

/** hint 形如 "front vs hint（看表填空）"——拆成 (front, hintMain)；去掉括号段 */
private fun parseHint(hint: String?): Pair<String, String>? {
    if (hint.isNullOrEmpty()) return null
    val sep = " vs "
    val sepIdx = hint.indexOf(sep)
    // sepIdx <= 0 rejects both a missing separator (-1) and one at the very start, which would
    // leave nothing on the left.
    if (sepIdx <= 0) return null
    // Each side is cut at its first full-width opening parenthesis and trimmed. For example, "a vs
    // b（note）" gives ("a", "b"). Only the first " vs " splits the hint, so any later one stays in
    // the right part.
    val left = hint.substring(0, sepIdx).split("（")[0].trim()
    val right = hint.substring(sepIdx + sep.length).split("（")[0].trim()
    // A side can still be empty after cutting. For example, "（x） vs b" has sepIdx 3, but its left
    // part becomes "", so null is returned and the row falls back to front.
    if (left.isEmpty() || right.isEmpty()) return null
    return left to right
}

// endregion

// region: TodayInteractCard

@Composable
private fun TodayInteractCard(praiseSent: Boolean, onPraise: () -> Unit, onAddPoint: () -> Unit) {
    MzCard {
        Text("一键互动", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))
        // Once praiseSent is true, the praise button swaps its label, greys its text to stone and
        // is disabled. The points button is always enabled, however many times it has been tapped.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // 鼓励：mist 底 + ink 字；已送出后置灰禁用
            TodayInteractButton(
                text = if (praiseSent) "已送出鼓励" else "\uD83D\uDC4D 鼓励",
                background = mist,
                contentColor = if (praiseSent) stone else ink,
                enabled = !praiseSent,
                modifier = Modifier.weight(1f),
                onClick = onPraise,
            )
            // 加积分：vermilion 底 + paper 字
            TodayInteractButton(
                text = "\uD83C\uDF81 +1 积分",
                background = vermilion,
                contentColor = paper,
                enabled = true,
                modifier = Modifier.weight(1f),
                onClick = onAddPoint,
            )
        }
    }
}

@Composable
private fun TodayInteractButton(
    text: String,
    background: Color,
    contentColor: Color,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unlike the tasks and "全部 →" buttons, this button plays the haptic itself, just before
    // onClick.
    val view = LocalView.current
    // A disabled button keeps its colour at half alpha, and enabled is also passed to
    // clickableNoRipple.
    Box(
        modifier = modifier
            .height(44.dp)
            .clip(RoundedCornerShape(MzRadius.field))
            .background(if (enabled) background else background.copy(alpha = .5f))
            .clickableNoRipple(enabled = enabled) {
                Haptic.light(view)
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, color = contentColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

// endregion

// region: TodaySyncBar

@Composable
private fun TodaySyncBar(state: TodaySyncState) {
    // Only Pending gets the red dot and the bold vermilion right-hand text. Pending and Synced
    // share the same left label and differ only in the right-hand text.
    val pending = state.status == TodaySyncStatus.Pending
    // Both when expressions list every TodaySyncStatus with no else branch, so adding a status
    // forces both mappings to be extended.
    val statusText = when (state.status) {
        TodaySyncStatus.Unbound -> "墨水屏 · 未绑定"
        TodaySyncStatus.Pending -> "墨水屏 · 已连接"
        TodaySyncStatus.Synced -> "墨水屏 · 已连接"
    }
    val syncText = when (state.status) {
        TodaySyncStatus.Unbound -> "未绑定设备"
        // A null nextSyncLabel is shown as the fixed time "21:00" inside the pending text.
        TodaySyncStatus.Pending -> "待同步 · 今晚${state.nextSyncLabel ?: "21:00"}生效"
        TodaySyncStatus.Synced -> "✓ 已同步到设备"
    }
    // The card's own padding is zeroed and applied on the inner Row instead: 20dp at the sides and
    // 12dp at the top and bottom.
    MzCard(style = MzCardStyle.Mist, padding = 0.dp, radius = 16.dp) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dot is left out entirely, not hidden, so in the other states the label moves
                // left by the dot's width plus the 8dp gap.
                if (pending) {
                    Box(
                        Modifier
                            .size(6.dp)
                            .clip(CircleShape)
                            .background(vermilion),
                    )
                }
                Text(statusText, color = stone, fontSize = 12.sp)
            }
            Spacer(Modifier.weight(1f))
            Text(
                text = syncText,
                color = if (pending) vermilion else stone,
                fontSize = 12.sp,
                fontWeight = if (pending) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

// endregion
