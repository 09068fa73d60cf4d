package ai.meltenix.parent.feature.report

import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

// Wrong-book screen: loads data once, refreshes silently on resume and
// shares the report link as soon as the view model exposes one.
@Composable
private fun WrongBookScreen(onBack: () -> Unit) {
    val viewModel: ReportWrongViewModel = hiltViewModel()
    val ui by viewModel.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current

    LaunchedEffect(Unit) { viewModel.initialLoad() }
    // Runs on every resume, including the first one, so it can overlap with initialLoad. The
    // silent path keeps the pull indicator hidden.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.refreshSilently() }
    // Keyed on shareUrl, so the effect restarts whenever a new link arrives. Consuming it
    // afterwards resets the key to null, so the same link is not shared again on recomposition.
    LaunchedEffect(ui.shareUrl) {
        // A null link means there is nothing to share, so the effect returns without side effects.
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
                        // Haptic feedback stands in for the ripple that clickableNoRipple
                        // suppresses.
                        Haptic.light(view)
                        viewModel.export()
                    },
                    contentAlignment = Alignment.Center,
                ) { Text("出", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            },
        )
        // The full-screen spinner shows only before the first successful load. Later loads keep
        // the content visible and use the pull-to-refresh indicator instead.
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
                // The content scrolls vertically even when it is short, so the empty state can
                // still be pulled to refresh.
                Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
                    // The no-child state replaces the list, but it stays inside the refresh box so
                    // a refresh can be retried.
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
