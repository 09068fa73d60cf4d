package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPageHeader
import ai.meltenix.parent.ui.theme.MzTheme
import ai.meltenix.parent.ui.theme.Screen
import ai.meltenix.parent.ui.theme.Stone
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Restaurant
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleEventEffect

@Composable
private fun ReportScreen(onOpenWrong: () -> Unit) {
    val vm: ReportViewModel = hiltViewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // 首次进入：首屏加载。
    LaunchedEffect(Unit) { vm.initialLoad() }

    // 回到本 Tab 时静默刷新。
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { vm.refreshSilently() }

    // 一次性分享事件：交给系统分享后通知 ViewModel 清除。
    LaunchedEffect(ui.shareUrl) {
        // A null URL means nothing is waiting to be shared, so the effect ends without opening a
        // chooser.
        val url = ui.shareUrl ?: return@LaunchedEffect
        shareReportUrl(context, url)
        // Clearing the URL after the share sheet opens stops a later recomposition or a return to
        // this screen from sharing the same link again; a new URL restarts this effect.
        vm.consumeShareUrl()
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(Screen),
    ) {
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
        // The full-screen spinner only shows before the first load finishes. Later reloads keep
        // the content on screen and show progress through the pull-to-refresh indicator.
        if (ui.loading && !ui.didLoad) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = Stone, strokeWidth = 2.dp)
            }
        } else if (ui.loadFailed && ui.report == null) {
            // The error page only replaces the screen when no report has ever arrived. If a
            // refresh fails after a report is loaded, the old report stays visible.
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
                    // With no child selected, the empty state sits inside the scrollable column so
                    // pull-to-refresh can still pick up a newly added child.
                    if (ui.noChild) {
                        MzEmptyState(
                            "尚未选择孩子", Modifier.padding(top = 64.dp),
                            subtitle = "完成孩子建档后即可查看学习报告",
                        )
                    } else {
                        ReportContent(
                            state = ui,
                            onSwitchPeriod = { vm.switchPeriod(it) },
                            onOpenWrong = onOpenWrong,
                            onExport = { vm.exportReport() },
                        )
                    }
                }
            }
        }
    }
}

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
        // At zero size this icon takes no space and draws nothing.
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
 * This shares the plain URL as text through the system chooser.
 */
private fun shareReportUrl(context: Context, shareUrl: String) {
    val send = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, shareUrl)
    }
    // 分享面板标题从几句文案中随机挑选
    val lead = listOf("孩子本周的学习报告", "来看看进步", "这份报告送给爱开口讲的你", "分享给家人的报告")
    // A title is picked at random each time the sheet opens, so repeated shares can show different
    // titles.
    val chooser = Intent.createChooser(send, lead.random()).apply {
        // The context may not be an Activity, and starting an activity from outside an Activity
        // context requires NEW_TASK.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(chooser)
}
