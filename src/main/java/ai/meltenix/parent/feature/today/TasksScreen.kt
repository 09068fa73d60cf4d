package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.StudyTask
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzProgressBar
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 任务管理页。
 *
 * 顶栏返回；摘要卡（进行中 / 共几项）；任务列表（分类标签 · 排程 · 进度）。
 * 点任务打开操作 sheet：每日张数、学习日、暂停/恢复、重新开始、删除（删除需确认）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(onBack: () -> Unit, vm: TasksViewModel = hiltViewModel()) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    // The first resume loads with the spinner; later ones reload silently.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.loadOnResume() }

    var sheetTask by remember { mutableStateOf<StudyTask?>(null) }
    var deleteTask by remember { mutableStateOf<StudyTask?>(null) }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(title = "任务管理", onBack = onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item { TasksSummaryCard(ui) }
            when {
                ui.loading && ui.tasks.isEmpty() -> item {
                    Box(Modifier.fillMaxWidth().padding(top = 40.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(color = vermilion, strokeWidth = 2.dp)
                    }
                }
                ui.tasks.isEmpty() -> item {
                    MzEmptyState(title = "还没有学习任务", subtitle = "在内容库推送卡片集后，任务会出现在这里")
                }
                else -> items(ui.tasks, key = { it.id }) { task ->
                    TaskRow(task) { sheetTask = task }
                }
            }
        }
    }

    // 任务操作 Sheet：每个操作都先关闭 sheet
    sheetTask?.let { task ->
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { sheetTask = null },
            sheetState = sheetState,
            containerColor = white,
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
        ) {
            TaskSheetContent(
                task = task,
                onDailyCount = { sheetTask = null; vm.updateDailyCount(task, it) },
                onWeekday = { sheetTask = null; vm.updateWeekday(task, it) },
                onToggle = { sheetTask = null; vm.toggleStatus(task) },
                onRestart = { sheetTask = null; vm.restart(task) },
                onDelete = { sheetTask = null; deleteTask = task },
            )
        }
    }

    // 删除确认
    deleteTask?.let { task ->
        AlertDialog(
            onDismissRequest = { deleteTask = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        deleteTask = null
                        vm.delete(task)
                    },
                ) { Text("删除", color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(onClick = { deleteTask = null }) {
                    Text("取消", color = stone, fontWeight = FontWeight.Bold)
                }
            },
            title = { Text("删除「${task.title}」？", color = ink, fontWeight = FontWeight.Bold) },
            text = { Text("任务将从学习计划中移除，学习记录保留。", color = stone) },
            containerColor = white,
        )
    }
}

/** 系统任务标为 System；其余按 status，非 paused / done 的都算运行中（同 toggleStatus）。 */
private fun taskKind(task: StudyTask): TaskKind = when {
    task.isSystem -> TaskKind.System
    task.status == "paused" -> TaskKind.Paused
    task.status == "done" -> TaskKind.Done
    else -> TaskKind.Running
}

private fun kindLabel(kind: TaskKind): String = when (kind) {
    TaskKind.System -> "系统"
    TaskKind.Running -> "进行中"
    TaskKind.Paused -> "已暂停"
    TaskKind.Done -> "已完成"
}

@Composable
private fun TasksSummaryCard(ui: TasksUiState) {
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Text("${ui.childName}的学习任务", color = paper.copy(alpha = .5f), fontSize = 12.sp, letterSpacing = 2.sp)
        Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
            Text("${ui.runningCount}", color = paper, style = MzNumberStyle(size = 34))
            Text(" 项进行中 · 共 ${ui.total} 项", color = paper.copy(alpha = .5f), fontSize = 15.sp)
        }
        Text("修改在今晚同步到墨水屏后生效", color = paper.copy(alpha = .6f), fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
    }
}

@Composable
private fun TaskRow(task: StudyTask, onClick: () -> Unit) {
    val view = LocalView.current
    val kind = taskKind(task)
    MzCard(
        modifier = Modifier.clickableNoRipple {
            Haptic.light(view)
            onClick()
        },
        padding = 16.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(task.title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold, maxLines = 1, modifier = Modifier.weight(1f))
            Text(
                kindLabel(kind),
                color = if (kind == TaskKind.Running) paper else stone,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .clip(RoundedCornerShape(MzRadius.pill))
                    .background(if (kind == TaskKind.Running) ink else mist)
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
        Text(
            "${task.scheduleLabel ?: "已排程"} · ${task.done} / ${task.total} 张",
            color = stone,
            fontSize = 12.sp,
            modifier = Modifier.padding(top = 6.dp, bottom = 10.dp),
        )
        MzProgressBar(
            progress = if (task.total > 0) task.done.toFloat() / task.total else 0f,
            color = if (kind == TaskKind.Paused) stone else vermilion,
            trackColor = mist,
            height = 6.dp,
        )
    }
}

@Composable
private fun TaskSheetContent(
    task: StudyTask,
    onDailyCount: (Int) -> Unit,
    onWeekday: (Int) -> Unit,
    onToggle: () -> Unit,
    onRestart: () -> Unit,
    onDelete: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 32.dp),
    ) {
        Text(task.title, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)

        MzSectionLabel("每日学习张数", Modifier.padding(top = 16.dp, bottom = 10.dp))
        OptionRow(listOf(5, 10, 20).map { it to "$it 张" }, selected = task.dailyCount, onPick = onDailyCount)

        // weekday 1..7 = 周一..周日
        MzSectionLabel("学习日", Modifier.padding(top = 16.dp, bottom = 10.dp))
        OptionRow("一二三四五六日".mapIndexed { i, c -> (i + 1) to "$c" }, selected = task.weekday, onPick = onWeekday)

        Column(Modifier.padding(top = 24.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (taskKind(task) != TaskKind.Done) {
                MzPrimaryButton(
                    text = if (task.status == "paused") "恢复任务" else "暂停任务",
                    style = MzButtonStyle.Ink,
                    onClick = onToggle,
                )
            }
            MzPrimaryButton(text = "重新开始", style = MzButtonStyle.Outline, onClick = onRestart)
            MzPrimaryButton(text = "删除任务", style = MzButtonStyle.VermilionOutline, onClick = onDelete)
        }
    }
}

@Composable
private fun OptionRow(options: List<Pair<Int, String>>, selected: Int?, onPick: (Int) -> Unit) {
    val view = LocalView.current
    val shape = RoundedCornerShape(MzRadius.field)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (value, label) ->
            val on = selected == value
            Box(
                Modifier
                    .weight(1f)
                    .height(44.dp)
                    .clip(shape)
                    .then(if (on) Modifier.background(ink) else Modifier.background(white).border(1.dp, inkBorder, shape))
                    .clickableNoRipple {
                        Haptic.light(view)
                        onPick(value)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(label, color = if (on) paper else ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}
