package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzListRow
import ai.meltenix.parent.ui.components.MzScaffold
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.theme.Mz
import ai.meltenix.parent.ui.theme.MzIcons
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

// 板块:profile / 设备与孩子 / 订阅与其他
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(
    onBindNewDevice: () -> Unit,
    onOpenScreenTime: (childId: String) -> Unit,
    onOpenRewards: () -> Unit,
    vm: MineViewModel = hiltViewModel(),
) {
    // Recomposes on every emitted state; before the first load finishes, user is null and both
    // lists are empty, so the screen shows placeholders.
    val ui by vm.uiState.collectAsState()
    val view = LocalView.current
    // These sheet flags are set true here but nothing in this body reads them or resets them, so
    // opening a sheet has no visible effect from this function alone.
    var nameSheet by remember { mutableStateOf(false) }
    var deviceSheet by remember { mutableStateOf(false) }
    var kidsSheet by remember { mutableStateOf(false) }
    var memberSheet by remember { mutableStateOf(false) }
    var privacySheet by remember { mutableStateOf(false) }
    var logoutConfirm by remember { mutableStateOf(false) }

    // PullToRefreshBox wraps the scrolling Column so the pull gesture reaches it; without
    // verticalScroll on the child, short content could not be pulled.
    MzScaffold(
        title = "我的",
    ) { pv ->
        PullToRefreshBox(
            isRefreshing = ui.refreshing,
            onRefresh = { vm.load(refresh = true) },
            modifier = Modifier.padding(pv).fillMaxSize(),
        ) {
        // fillMaxSize is applied before verticalScroll so the viewport, not the content, takes the
        // box's height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // A null user shows the fallback name "用户" and counts as non-member, because
            // memberTier is then null too.
            ProfileCard(
                name = ui.user?.name ?: "用户",
                phone = ui.user?.phone,
                memberLine = mineMemberLine(ui.user?.memberTier, ui.user?.memberExpiresAt),
                isMember = ui.user?.memberTier != null,
                onEdit = { Haptic.light(view); nameSheet = true },
            )

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                MzSectionLabel("设备与孩子")
                MzCard(padding = 0.dp) {
                    // The summary counts list sizes, so with no data it reads "0 个 · 0 台设备".
                    KidsLink(
                        kids = "${ui.children.size} 个 · ${ui.devices.size} 台设备",
                        onOpenRewards = onOpenRewards,
                        onOpenScreenTime = onOpenScreenTime,
                        onBindNewDevice = onBindNewDevice,
                        onOpenKids = { Haptic.light(view); kidsSheet = true },
                        onOpenDevices = { Haptic.light(view); deviceSheet = true },
                    )
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                MzSectionLabel("订阅与其他")
                MzCard(padding = 0.dp) {
                    Column {
                        MzListRow(icon = MzIcons.Family, title = "会员与订阅",
                            subtitle = "查看套餐", onClick = { Haptic.light(view); memberSheet = true })
                        Divider(thickness = 0.5.dp, color = Mz.Color.line)
                        MzListRow(icon = MzIcons.Shield, title = "隐私与数据",
                            subtitle = "下载与权利", onClick = { Haptic.light(view); privacySheet = true })
                        Divider(thickness = 0.5.dp, color = Mz.Color.line)
                        // Logout uses a medium haptic, unlike the light one on other rows, and
                        // only sets a confirm flag instead of logging out directly.
                        MzListRow(icon = MzIcons.Logout, title = "退出登录", tint = Mz.Color.danger,
                            onClick = { Haptic.medium(view); logoutConfirm = true })
                    }
                }
            }
        }
        }
    }
}
