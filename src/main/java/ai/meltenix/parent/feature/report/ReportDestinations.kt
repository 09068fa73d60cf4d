/*
 * Builds the report tab as two Compose navigation destinations: a learning report and a
 * wrong-question book, each with its own Hilt view model. Both screens collect the view model's ui
 * state with lifecycle awareness. Each calls initialLoad once, calls refreshSilently on every
 * resume, and turns a non-null shareUrl into a system share sheet before asking the view model to
 * clear it. The report screen chooses between a first-load spinner, an error panel and
 * pull-to-refresh content. That content stacks a period picker, a Canvas curve, a mastery card, a
 * heatmap grid and two action rows; the first row navigates to the wrong book. The wrong book
 * shows totals, one row per card and a push button whose spinner follows the view model's pushing
 * flag.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell
import ai.meltenix.parent.data.model.ReportResponse
import ai.meltenix.parent.data.model.WrongCardItem
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPageHeader
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.SegmentPicker
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.ReportRoute
import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.InkBorder
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.MzTheme
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.ui.theme.Screen
import ai.meltenix.parent.ui.theme.Stone
import ai.meltenix.parent.ui.theme.Vermilion
import ai.meltenix.parent.ui.theme.White
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.ink55
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import kotlin.math.abs
import kotlin.math.roundToInt

// Registers the report root and wrong-book destinations on the graph.
fun NavGraphBuilder.reportDestinations(
    nav: NavHostController,
    router: MainRouter,
) {
    // The root destination hosts the report screen; the wrong-book button is its only way forward
    // to the second destination.
    composable(ReportRoute.Root.route) {
        // Keyed on nav, so the same lambda instance survives recompositions and ReportScreen does
        // not receive a new callback each frame.
        val onOpenWrong = remember(nav) {
            {
                nav.navigate(ReportRoute.Wrong.route) {
                    // With launchSingleTop, repeated taps while the wrong book is already on top
                    // do not stack extra copies of it.
                    launchSingleTop = true
                }
            }
        }
        ReportScreen(onOpenWrong = onOpenWrong)
    }

    composable(ReportRoute.Wrong.route) {
        // popBackStack returns a Boolean, so the trailing Unit gives the lambda the () -> Unit
        // type that WrongBookScreen expects.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        WrongBookScreen(onBack = onBack)
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReportScreen(onOpenWrong: () -> Unit) {
    // Inside a navigation composable, hiltViewModel() scopes the view model to this back-stack
    // entry, so its state survives recomposition and configuration changes while the entry stays
    // on the stack.
    val vm: ReportViewModel = hiltViewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // 首次进入：首屏加载。
    LaunchedEffect(Unit) { vm.initialLoad() }

    // 回到本 Tab 时静默刷新。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshSilently() }

    // 一次性分享事件：交给系统分享后通知 ViewModel 清除。
    LaunchedEffect(ui.shareUrl) {
        // A null url ends the effect at once. Because the effect is keyed on the url, a new
        // non-null value relaunches it; clearing the url afterwards stops the same link from being
        // shared again when the screen re-enters composition.
        val url = ui.shareUrl ?: return@LaunchedEffect
        shareReportUrl(context, url)
        vm.consumeShareUrl()
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(Screen),
    ) {
        // An empty childName leaves the trailing slot blank instead of drawing an empty Text.
        MzPageHeader(title = "报告", trailing = {
            // 头部展示当前选中孩子
            if (ui.childName.isNotEmpty()) {
                Text(
                    ui.childName,
                    color = Stone,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        })
        // The spinner appears only before the first completed load. Later reloads keep the old
        // content on screen, dimmed by ReportContent.
        if (ui.loading && !ui.didLoad) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Stone, strokeWidth = 2.dp)
            }
        } else if (ui.loadFailed && ui.report == null) {
            ReportErrorRetryState(onRetry = { vm.load(silent = false) })
        } else {
            PullToRefreshBox(
                isRefreshing = ui.refreshing,
                onRefresh = { vm.refresh() },
                modifier = Modifier.fillMaxSize(),
                state = rememberPullToRefreshState(),
            ) {
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState()),
                ) {
                    // The empty state sits inside the pull-to-refresh box, so pulling down still
                    // calls refresh while no child is selected.
                    if (ui.noChild) {
                        MzEmptyState(
                            "尚未选择孩子", Modifier.padding(top = 64.dp),
                            subtitle = "完成孩子建档后即可查看学习报告",
                        )
                    } else {
                        ReportContent(
                            state = ui,
                            onPeriodChange = { vm.switchPeriod(it) },
                            onOpenWrong = onOpenWrong,
                            onExport = { vm.exportReport() },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Full-screen failure panel drawn with MzTheme tokens: an icon tile, two centred lines of text and
 * a Material button that calls onRetry.
 */
@Composable
private fun ReportErrorRetryState(onRetry: () -> Unit) {
    val colors = MzTheme.colors
    val dimensions = MzTheme.dimensions
    val spacing = MzTheme.spacing

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensions.pagePadding),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(64.dp)
                .background(colors.soft, RoundedCornerShape(dimensions.innerRadius)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(Icons.Outlined.Refresh, contentDescription = null, tint = colors.danger)
        }
        Spacer(Modifier.height(spacing.s16))
        Text(
            text = "报告加载失败",
            color = colors.ink,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(spacing.s8))
        Text(
            text = "请检查网络连接后重试",
            color = colors.stone,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(spacing.s20))
        Icon(
            Icons.Outlined.Restaurant,
            contentDescription = null,
            tint = colors.stone,
            modifier = Modifier.size(0.dp),
        )
        androidx.compose.material3.Button(onClick = onRetry) {
            Text(text = "重试")
        }
    }
}

/**
 * Wraps the url in a plain-text ACTION_SEND intent and shows it through a chooser, so the user
 * picks the receiving app.
 */
private fun shareReportUrl(context: Context, shareUrl: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, shareUrl)
    }
    // 分享面板标题从几句文案中随机挑选
    val lead = listOf("孩子本周的学习报告", "来看看进步", "这份报告送给爱开口讲的你", "分享给家人的报告")
    // The chooser title is drawn at random from the four phrases each time a link is shared.
    val chooser = Intent.createChooser(send, lead.random()).apply {
        // NEW_TASK lets startActivity succeed even when the given context is not an Activity.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(chooser)
}

/**
 * Lays out the report body; all data arrives through state, and user actions go out through the
 * three callbacks.
 */
@Composable
private fun ReportContent(
    state: ReportUiState,
    onPeriodChange: (Int) -> Unit,
    onOpenWrong: () -> Unit,
    onExport: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // Option order decides meaning: index 0 is the week and index 1 is the month.
        // ReportCurveCard relies on the same order through isWeek.
        SegmentPicker(
            options = listOf("本周", "本月"),
            selectedIndex = state.periodIndex,
            onSelect = onPeriodChange
        )

        // Cards are dimmed while a reload is in progress.
        Column(
            modifier = Modifier.alpha(if (state.loading) 0.55f else 1f),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            ReportCurveCard(
                report = state.report,
                isWeek = state.periodIndex == 0
            )

            // A missing report shows a mastery rate of 0%, not an empty card.
            ReportMasteryCard(state.report?.masteryRate ?: 0.0)

            ReportHeatmapCard(cells = state.report?.heatmap ?: emptyList())
        }

        ReportActionRows(
            count = state.report?.wrongTotal ?: 0,
            onOpenWrong = onOpenWrong,
            onExport = onExport
        )
    }
}

// The report curve card: the learning-curve chart with its summary rows,
// or a placeholder when there is no data.
@Composable
private fun ReportCurveCard(report: ReportResponse?, isWeek: Boolean) {
    // A null report and a null curve both become an empty list, which selects the placeholder
    // branch below.
    val curve = report?.curve.orEmpty()
    MzCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                val title = if (isWeek) "本周学习曲线" else "本月学习曲线"
                Text(title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                val avg = report?.avgMinutes ?: 0
                val delta = report?.minutesDeltaPct ?: 0.0
                // A delta of exactly zero counts as growth. It shows "↑ 0%" in vermilion.
                val arrow = if (delta >= 0) "↑" else "↓"
                // The delta is a fraction: 0.125 gives 13 (12.5 rounds up) and -0.034 gives 3 with
                // a down arrow. The sign lives only in the arrow and the colour.
                val pct = abs(delta * 100).roundToInt()
                Row {
                    Text("日均 $avg 分钟 · 较上周 ", color = stone, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                    Text("$arrow $pct%", color = if (delta >= 0) vermilion else ink55, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
            if (curve.isEmpty()) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("墨", color = ink.copy(alpha = 0.12f), fontSize = 22.sp, fontFamily = FontFamily.Serif)
                    Spacer(Modifier.height(6.dp))
                    Text("暂无学习数据", color = stone, fontSize = 12.sp)
                }
            } else {
                // Only the minutes of each point reach the chart; the points' list order becomes
                // their x order.
                CurveChart(
                    curve.map { it.minutes },
                    Modifier
                        .fillMaxWidth()
                        .height(120.dp)
                )
                // Three fixed labels are spread to the left edge, the centre and the right edge by
                // the two weighted spacers. They do not depend on how many points the curve has.
                val (tickLeft, tickMid, tickRight) = if (isWeek) Triple("周一", "周四", "周日") else Triple("1日", "15日", "30日")
                Row(Modifier.fillMaxWidth()) {
                    Text(tickLeft, color = stone, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    Text(tickMid, color = stone, fontSize = 11.sp)
                    Spacer(Modifier.weight(1f))
                    Text(tickRight, color = stone, fontSize = 11.sp)
                }
            }
        }
    }
}

// 掌握率概览卡（ink 暗卡）
@Composable
private fun ReportMasteryCard(rate: Double) {
    // Math.round on a Double returns a Long, hence toInt. For example, a rate of 0.826 gives 82.6,
    // which rounds to 83.
    val pct = Math.round(100 * rate).toInt()
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text("掌握率", color = Paper.copy(alpha = 0.6f), style = MaterialTheme.typography.labelSmall)
                Row(verticalAlignment = Alignment.Top) {
                    // Baseline alignment puts the 44-size number and the 20-size percent sign on
                    // one text baseline, even though the Row aligns them to the top.
                    Text(pct.toString(), color = Paper, style = MzNumberStyle(44),
                        modifier = Modifier.alignByBaseline())
                    Text("%", color = Paper.copy(alpha = 0.7f), style = MzNumberStyle(20, FontWeight.SemiBold),
                        modifier = Modifier.alignByBaseline().padding(start = 2.dp))
                }
            }
            Spacer(Modifier.weight(1f))
            Text("牢", color = Paper.copy(alpha = 0.15f), fontSize = 48.sp,
                fontFamily = FontFamily.Serif, fontWeight = FontWeight.Black)
        }
    }
}

/** 简易遗忘曲线（以序号为 x、数值为 y）。 */
@Composable
private fun CurveChart(points: List<Int>, modifier: Modifier = Modifier) {
    // Values are scaled against the largest point, so the curve always reaches the top padding and
    // its shape shows relative change, not absolute minutes.
    Canvas(modifier = modifier) {
        // coords.last() below would throw on an empty list, so the chart returns early and draws
        // nothing.
        if (points.isEmpty()) return@Canvas
        val w = size.width; val h = size.height
        // The floor of 1 prevents division by zero when every value is 0. In that case all points
        // sit on the bottom edge.
        val maxV = (points.maxOrNull() ?: 0).coerceAtLeast(1).toFloat()
        val padTop = 8f
        // padTop is in pixels, not dp. The floor of 1 keeps the scale positive on a canvas shorter
        // than the padding.
        val chartH = (h - padTop).coerceAtLeast(1f)
        val coords = points.mapIndexed { i, v ->
            val x = if (points.size == 1) w / 2f else w * i / (points.size - 1).toFloat()
            // The y axis is inverted. For values [0, 30, 60] with h = 120: chartH = 112 and maxV =
            // 60, so y = 120, 64 and 8; the largest value touches the top padding.
            val y = padTop + chartH * (1f - v / maxV)
            Offset(x, y)
        }
        if (coords.size >= 2) {
            // 填充渐变
            val fill = Path().apply {
                // The fill starts on the bottom edge under the first point, follows the curve,
                // drops back to the bottom under the last point and closes, shading the area under
                // the line.
                moveTo(coords.first().x, h)
                lineTo(coords.first().x, coords.first().y)
                for (i in 1 until coords.size) lineTo(coords[i].x, coords[i].y)
                lineTo(coords.last().x, h); close()
            }
            // The gradient runs over the canvas height, not the curve's own height, so lower parts
            // of the fill fade more.
            drawPath(fill, Brush.verticalGradient(listOf(Vermilion.copy(alpha = 0.18f), Vermilion.copy(alpha = 0f)), startY = 0f, endY = h))
            // 描边
            val line = Path().apply {
                moveTo(coords.first().x, coords.first().y)
                for (i in 1 until coords.size) lineTo(coords[i].x, coords[i].y)
            }
            // Multiplying by density turns 2.5 into dp, so the stroke keeps the same physical
            // width on every screen.
            drawPath(line, Ink, style = Stroke(width = 2.5f * density, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
        // The end-point dot is drawn even for a single point, where no line or fill exists.
        drawCircle(Vermilion, radius = 4.5f * density, center = coords.last())
    }
}

// Heatmap card: title, a grid of cells (or an empty placeholder row), and a level legend.
@Composable
private fun ReportHeatmapCard(cells: List<HeatmapCell>) {
    MzCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("知识掌握热力", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            if (cells.isEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // With no data, a single row of seven blank level-0 squares stands in for the
                    // grid.
                    repeat(7) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(3.dp))
                                .background(reportLevelColor(0))
                        )
                    }
                }
            } else {
                // The grid cannot size itself inside the parent's vertical scroll, so its height
                // is fixed from the cell count. (size + 6) / 7 is the number of rows rounded up,
                // at 28dp per row: 14 cells give 2 rows (56dp) and 15 give 3 rows (84dp).
                LazyVerticalGrid(
                    columns = GridCells.Fixed(7),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(((cells.size + 6) / 7 * 28).dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Lazy grid keys must be unique, so two cells with the same id would fail at
                    // runtime. Keying by id also keeps each cell's identity when the list changes.
                    // Each cell takes one of the seven columns. ReportHeatmapCellItems draws it from
                    // inside a lambda: handed over as itemContent itself, the class fails at run time.
                    items(
                        count = cells.size,
                        key = ReportHeatmapKeyedItems({ it.id }, cells),
                        span = ReportHeatmapSpanItems({ _, _ -> GridItemSpan(1) }, cells),
                        contentType = ReportHeatmapContentTypeItems(ReportHeatmapNullContentType, cells),
                        itemContent = { index -> ReportHeatmapCellItems(cells)(this, index) },
                    )
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("生疏", color = stone, style = MaterialTheme.typography.labelSmall)
                Spacer(Modifier.weight(1f))
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The legend shows levels 0 to 3 from left to right, between the weak label
                    // and the strong label.
                    repeat(4) { level ->
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(reportLevelColor(level))
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                Text("牢固", color = stone, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

/**
 * Maps a mastery level to a tint that darkens as the level rises. Any value other than 0, 1 or 2,
 * including negatives and values above 3, falls to the darkest ink.
 */
fun reportLevelColor(level: Int): Color = when (level) {
    0 -> mist
    1 -> ink25
    2 -> ink55
    else -> ink
}

@Composable
private fun ReportActionRows(count: Int, onOpenWrong: () -> Unit, onExport: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(MzRadius.card))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(MzRadius.card)),
    ) {
        // The badge glyph, its colour and the title text are the only differences between the two
        // rows. The title embeds the wrong-card count.
        ReportActionRow("误", vermilion, "错题本（$count 张）", onOpenWrong)
        // A 1dp border-coloured strip separates the two rows inside the shared rounded border.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(inkBorder))
        ReportActionRow("出", ink, "导出周报 PDF", onExport)
    }
}

@Composable
private fun ReportActionRow(label: String, badgeColor: Color, title: String, onClick: () -> Unit) {
    val view = LocalView.current
    // Keyed on view and onClick, so the combined handler is rebuilt only when one of them changes.
    // The light haptic fires before the action runs.
    val click = remember(view, onClick) { { Haptic.light(view); onClick() } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clickableNoRipple(onClick = click)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(badgeColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(label, color = paper, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
        Text(title, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.weight(1f))
        ChevronRight()
    }
}

@Composable
private fun ChevronRight() {
    // The chevron points right: a stroke from 38% across and 22% down, to 66% across at
    // mid-height, and back to 38% across and 78% down.
    Canvas(Modifier.size(16.dp)) {
        val w = size.width
        val h = size.height
        val path = Path().apply {
            moveTo(w * 0.38f, h * 0.22f)
            lineTo(w * 0.66f, h * 0.50f)
            lineTo(w * 0.38f, h * 0.78f)
        }
        drawPath(
            path,
            color = stone,
            style = Stroke(width = 2f * density, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

// Wrong-book screen: loads data once, refreshes silently on resume and
// shares the report link as soon as the view model exposes one.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun WrongBookScreen(onBack: () -> Unit) {
    // Like the report screen, this view model is scoped to its own back-stack entry, so the wrong
    // book keeps separate state from the report screen.
    val viewModel: ReportWrongViewModel = hiltViewModel()
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current

    LaunchedEffect(Unit) { viewModel.initialLoad() }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshSilently() }
    LaunchedEffect(ui.shareUrl) {
        val url = ui.shareUrl ?: return@LaunchedEffect
        shareReportUrl(context, url)
        viewModel.consumeShareUrl()
    }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(
            title = "错题本",
            onBack = onBack,
            trailing = {
                Box(
                    Modifier.size(44.dp).clickableNoRipple {
                        Haptic.light(view)
                        viewModel.export()
                    },
                    contentAlignment = Alignment.Center,
                ) { Text("出", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            },
        )
        // The spinner appears only until the first completed load; after that, reloads show the
        // pull-to-refresh indicator instead.
        if (ui.loading && !ui.didLoad) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = stone, strokeWidth = 2.dp)
            }
        } else {
            val pullState = rememberPullToRefreshState()
            PullToRefreshBox(
                isRefreshing = ui.refreshing,
                onRefresh = { viewModel.refresh() },
                modifier = Modifier.fillMaxSize(),
                state = pullState,
            ) {
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    if (ui.noChild) {
                        MzEmptyState("尚未选择孩子", Modifier.padding(top = 64.dp), subtitle = "完成孩子建档后即可查看错题本")
                    } else {
                        WrongContent(
                            ui,
                            { viewModel.pushWrongCards(view) },
                        )
                    }
                }
            }
        }
    }
}

// Wrong-question screen body: header card, then the list or an empty state, then the push button.
@Composable
private fun WrongContent(
    state: ReportWrongUiState,
    onPush: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        // The header card always shows, even with zero wrong cards; the list or the empty state
        // follows below it.
        ReportWrongHeaderCard(state.total, state.persistentCount)
        if (state.items.isEmpty()) {
            MzEmptyState(
                "暂无错题，继续保持！",
                glyph = "误",
            )
        } else {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                MzSectionLabel("错题列表")
                ReportWrongListCard(state.items)
            }
        }
        MzPrimaryButton(
            "推送错题 · 优先复习",
            modifier = Modifier.padding(top = 4.dp),
            style = MzButtonStyle.Vermilion,
            loading = state.pushing,
            onClick = onPush,
        )
    }
}

@Composable
private fun ReportWrongHeaderCard(total: Int, persistent: Int) {
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Row(verticalAlignment = Alignment.Top) {
                    Text(total.toString(), style = MzNumberStyle(40), color = Paper, modifier = Modifier.alignByBaseline())
                    Text("张错题", fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif, color = Paper,
                        modifier = Modifier.alignByBaseline().padding(start = 6.dp))
                }
                // The persistent-card clause appears only when at least one card is flagged
                // persistent. Otherwise only the review-plan note shows.
                Text(
                    if (persistent > 0) "其中 $persistent 张持续易错 · 已自动编入间隔复习计划" else "已自动编入间隔复习计划",
                    fontSize = 12.sp, color = Paper.copy(alpha = 0.6f),
                )
            }
            Spacer(Modifier.weight(1f))
            Text("误", fontSize = 56.sp, fontWeight = FontWeight.Black, fontFamily = FontFamily.Serif,
                color = Paper.copy(alpha = 0.18f))
        }
    }
}
@Composable
private fun ReportWrongListCard(list: List<WrongCardItem>) {
    val shape = RoundedCornerShape(MzRadius.card)
    Column(
        modifier = Modifier.fillMaxWidth().clip(shape).background(White).border(1.dp, InkBorder, shape),
        verticalArrangement = Arrangement.Top,
    ) {
        list.forEachIndexed { i, item ->
            // 1dp divider between consecutive rows
            if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(InkBorder))
            ReportWrongRow(item)
        }
    }
}

// --- 错题清单 ---

/** 正面 + 错 N 次；持续易错徽章；释义 · 音标；提示气泡。 */
@Composable
private fun ReportWrongRow(item: WrongCardItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Row(verticalAlignment = Alignment.Top) {
            Text(
                item.front,
                fontFamily = FontFamily.Serif,
                fontWeight = FontWeight.SemiBold,
                fontSize = 17.sp,
                color = ink,
                modifier = Modifier.alignByBaseline()
            )
            // The badge and its 8dp lead-in spacer appear only for persistent cards, so the wrong
            // count keeps its place at the right edge either way.
            if (item.persistent) {
                Spacer(Modifier.width(8.dp))
                Box(
                    modifier = Modifier
                        .alignByBaseline()
                        .clip(RoundedCornerShape(6.dp))
                        .border(1.dp, vermilion.copy(alpha = 0.8f), RoundedCornerShape(6.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text("持续易错", fontSize = 11.sp, color = vermilion, fontWeight = FontWeight.Medium)
                }
            }
            // The weighted spacer pushes the wrong count to the right edge; its 8dp minimum keeps
            // a gap when the front text is long.
            Spacer(Modifier.widthIn(min = 8.dp).weight(1f))
            Text(
                "错 ${item.wrongCount} 次",
                modifier = Modifier.alignByBaseline(),
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                color = vermilion
            )
        }

        // The meta line is hidden when wrongMetaLine has nothing to show.
        val meta = wrongMetaLine(item)
        if (meta != null) {
            Text(meta, fontSize = 12.sp, color = stone)
        }

        // The hint is trimmed before the check, so a hint made only of whitespace shows no bubble.
        val hint = item.hint?.trim()
        if (!hint.isNullOrEmpty()) {
            Text(
                text = hint,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                color = ink,
                textAlign = TextAlign.Start,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 2.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(mist)
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            )
        }
    }
}

/**
 * Joins the trimmed back text and phonetic with " · ", skipping values that are null or blank. For
 * example, back " apple " with an empty phonetic gives "apple"; if both are missing, it returns
 * null.
 */
internal fun wrongMetaLine(item: WrongCardItem): String? {
    val parts = listOfNotNull(
        item.back?.trim(),
        item.phonetic?.trim(),
    ).filter { it.isNotEmpty() }
    return if (parts.isEmpty()) null else parts.joinToString(" · ")
}
