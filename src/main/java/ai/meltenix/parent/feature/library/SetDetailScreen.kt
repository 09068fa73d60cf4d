/*
 * Shows the detail screen for one card set. It has a top bar with a more-actions button, and a
 * scrolling list with a hero card, card previews and a schedule row. It also has two dialogs and a
 * bottom sheet for deleting the set and changing the daily card count. All data comes from the
 * view model's ui flow, and every action goes to it (onAppear, push, deleteSet, updateSchedule).
 * The screen itself keeps only three local flags that choose which overlay is shown. Deleting is a
 * chain: the menu opens the confirm dialog, confirming calls deleteSet, and once ui.deleted turns
 * true an effect calls onBack.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.StudyTask
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 卡片集详情。
 *
 * 骨架：自定义顶栏（返回 / 标题 / ⋯），内容滚动。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SetDetailScreen(
    setId: String,
    onBack: () -> Unit,
    vm: LibrarySetViewModel = hiltViewModel(),
) {
    val view = LocalView.current
    // Keyed on setId, so onAppear runs when the screen enters composition and again only if a
    // different setId arrives; ordinary recomposition does not rerun it.
    LaunchedEffect(setId) { vm.onAppear(setId) }
    // Collection pauses while the lifecycle is below STARTED, so ui holds the last value seen
    // until the screen is visible again.
    val ui by vm.ui.collectAsStateWithLifecycle()

    // These flags use plain remember, so they are not saved; after a configuration change every
    // overlay starts closed.
    var showMoreDialog by remember { mutableStateOf(false) }
    var showDeleteAlert by remember { mutableStateOf(false) }
    var showScheduleSheet by remember { mutableStateOf(false) }

    // 删除成功后返回
    LaunchedEffect(ui.deleted) {
        // The effect reruns whenever ui.deleted changes, so navigation happens here, after the
        // view model reports success, not in the confirm button.
        if (ui.deleted) onBack()
    }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(
            title = "卡片集",
            onBack = onBack,
            trailing = {
                // ⋯ 更多操作
                Box(
                    Modifier
                        .size(44.dp)
                        .clickableNoRipple {
                            // The tap gives a light haptic and only opens the menu; nothing is
                            // deleted from this button.
                            Haptic.light(view)
                            showMoreDialog = true
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        "⋯",
                        color = stone,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            },
        )

        // Fixed single items rather than items(), so the whole preview list is measured as one
        // lazy item.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                // HeroCard reads the whole ui state; taps are forwarded to vm.push without this
                // screen checking whether a schedule already exists.
                HeroCard(
                    ui,
                    onPush = { vm.push() },
                )
            }
            item { MzSectionLabel(text = "卡片预览") }
            item { CardPreviewList(ui.cards) }
            item {
                // Tapping opens the schedule sheet whether or not a schedule exists yet.
                ScheduleRow(
                    schedule = ui.schedule,
                    onClick = { showScheduleSheet = true },
                )
            }
        }
    }

    // 更多操作菜单
    if (showMoreDialog) {
        // The confirm button clears showMoreDialog before setting showDeleteAlert, so only one
        // dialog is on screen at a time.
        AlertDialog(
            onDismissRequest = { showMoreDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showMoreDialog = false
                        showDeleteAlert = true
                    },
                ) {
                    Text("删除卡片集", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { showMoreDialog = false }) {
                    Text("取消", color = stone, fontWeight = FontWeight.Bold)
                }
            },
            title = {
                Text("更多操作", color = ink, fontWeight = FontWeight.Bold, fontSize = 17.sp)
            },
            containerColor = white,
        )
    }

    // 删除确认
    if (showDeleteAlert) {
        // Confirming closes the dialog first and then calls deleteSet; leaving the screen waits
        // for ui.deleted, so a delete that never reports success keeps the user here.
        AlertDialog(
            onDismissRequest = { showDeleteAlert = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteAlert = false
                        vm.deleteSet()
                    },
                ) { Text("确认", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteAlert = false }) {
                    Text("取消", color = stone, fontWeight = FontWeight.Bold)
                }
            },
            title = {
                Text("确认删除？", color = ink, fontWeight = FontWeight.Bold)
            },
            text = {
                Text("此卡片集将从学习计划中移除，该操作不可撤销。", color = stone)
            },
            containerColor = white,
        )
    }

    // 排程调整 Sheet
    if (showScheduleSheet) {
        // Skipping the partial state opens the sheet fully expanded. Because the state is created
        // inside the if, each opening starts fresh.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showScheduleSheet = false },
            sheetState = sheetState,
            containerColor = white,
        ) {
            // dailyCount is null when there is no schedule, so no option is highlighted. onPick
            // closes the sheet before updateSchedule has finished.
            ScheduleSheetContent(
                dailyCount = ui.schedule?.dailyCount,
                scheduling = ui.scheduling,
                onPick = { n ->
                    showScheduleSheet = false
                    vm.updateSchedule(n)
                },
            )
        }
    }
}

/** 深墨英雄卡：徽章 / 标题 / 统计 / 推送按钮。 */
@Composable
private fun HeroCard(
    ui: LibrarySetUiState,
    onPush: () -> Unit,
) {
    val view = LocalView.current
    MzCard(
        style = MzCardStyle.Ink,
        padding = 24.dp,
        radius = MzRadius.hero,
    ) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // While ui.set is null, the fallback strings are shown in place of the badge and
            // title.
            Text(
                text = ui.set?.badge ?: "卡片集",
                color = paper.copy(alpha = 0.5f),
                fontSize = 11.sp,
                letterSpacing = 2.sp,
            )
            Text(
                text = ui.set?.title ?: "加载中…",
                modifier = Modifier.padding(top = 8.dp),
                color = paper,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                textAlign = TextAlign.Center,
            )
            Text(
                text = statLine(ui),
                modifier = Modifier.padding(top = 8.dp),
                color = paper.copy(alpha = 0.6f),
                fontSize = 11.sp,
            )

            // A non-null schedule counts as pushed. It switches the button from a filled paper
            // pill to an outlined one and changes its label; the button stays tappable either way.
            val pushed = ui.schedule != null
            // Clicks are enabled only while ui.pushing is false, so taps during a push in progress
            // are ignored.
            Box(
                modifier = Modifier
                    .padding(top = 16.dp)
                    .clip(CircleShape)
                    .then(
                        if (pushed) {
                            Modifier.border(1.5.dp, paper.copy(alpha = 0.4f), CircleShape)
                        } else {
                            Modifier.background(paper)
                        },
                    )
                    .clickableNoRipple(enabled = !ui.pushing) {
                        Haptic.light(view)
                        onPush()
                    }
                    .padding(horizontal = 24.dp, vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (ui.pushing) {
                    // The spinner colour matches the text colour below: paper on the outlined dark
                    // button, ink on the filled paper one.
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = if (pushed) paper else ink,
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        text = if (pushed) "✓ 已加入${ui.childName}的学习计划" else "⇪ 推送给${ui.childName}",
                        color = if (pushed) paper else ink,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/** 统计行：卡片数 · 评分 · 学习人数。 */
private fun statLine(ui: LibrarySetUiState): String {
    // Builds the stat line from the set when it is loaded, falling back to the preview list for
    // the card count.
    val s = ui.set
    val parts = mutableListOf<String>()
    // Example: with set still null and 3 preview cards, this adds "3 张卡片".
    parts += "${s?.cardCount ?: ui.cards.size} 张卡片"
    // The rating part is added only when rating is non-null.
    s?.rating?.let { parts += "★ $it" }
    // The learners part needs a loaded set with a positive count; 0 learners adds nothing.
    if (s != null && s.learnersCount > 0) {
        parts += "${LibraryFormat.learners(s.learnersCount)}人加入学习"
    }
    // Example: cardCount 12, rating 4.8, learnersCount 0 gives "12 张卡片 · ★ 4.8".
    return parts.joinToString(" · ")
}

/** 学习计划行：展示排程状态或「未排程」引导。 */
@Composable
private fun ScheduleRow(
    schedule: StudyTask?,
    onClick: () -> Unit,
) {
    val view = LocalView.current
    // The clip comes before the background and border, so the white fill and the tap area follow
    // the 16dp rounded shape.
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(16.dp))
            .clickableNoRipple {
                Haptic.light(view)
                onClick()
            },
    ) {
        Row(
            Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "排程", color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer pushes the schedule text to the end of the row.
            Spacer(Modifier.weight(1f))
            Text(
                text = scheduleText(schedule),
                color = stone,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
            )
        }
    }
}

/**
 * Turns the schedule into the row's text. With no schedule it shows a hint pointing to the push
 * button. Otherwise it shows the label plus an optional status word and a trailing arrow.
 */
private fun scheduleText(schedule: StudyTask?): String {
    if (schedule == null) return "未排程 · 点「推送」加入计划 ›"
    // A null scheduleLabel falls back to the generic "已排程" text.
    val info = schedule.scheduleLabel ?: "已排程"
    // Only the three known status strings map to a word; any other status, null included, adds
    // nothing.
    val detail = when (schedule.status) {
        "running" -> "进行中"
        "done" -> "已完成"
        "paused" -> "已暂停"
        else -> null
    }
    // Example: label null and status "running" gives "已排程 · 进行中 ›"; status "archived" gives "已排程
    // ›".
    return (if (detail != null) "$info · $detail" else info) + " ›"
}

/** 排程调整底部 Sheet。 */
@Composable
private fun ScheduleSheetContent(
    dailyCount: Int?,
    scheduling: Boolean,
    onPick: (Int) -> Unit,
) {
    val view = LocalView.current
    Column(
        Modifier.fillMaxWidth()
            .background(white)
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 32.dp),
    ) {
        Text(
            text = "调整排程",
            color = ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        MzSectionLabel("每日学习张数", Modifier.padding(top = 16.dp, bottom = 10.dp))

        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Only 5, 10 and 20 are offered. An option is highlighted only on an exact match, so a
            // current daily count of 15 highlights none.
            listOf(5, 10, 20).forEach { n ->
                val selected = dailyCount == n
                Box(
                    Modifier
                        .weight(1f)
                        .height(44.dp)
                        .clip(RoundedCornerShape(MzRadius.field))
                        .then(
                            if (selected) {
                                // The selected option gets a solid ink fill with paper text; the
                                // others are white with a border.
                                Modifier.background(ink)
                            } else {
                                Modifier.background(white)
                                    .border(1.dp, inkBorder, RoundedCornerShape(MzRadius.field))
                            },
                        )
                        .clickableNoRipple {
                            // While scheduling is true, taps do nothing at all, with no haptic and
                            // no pick.
                            if (!scheduling) {
                                Haptic.light(view)
                                onPick(n)
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "$n 张",
                        color = if (selected) paper else ink,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}
