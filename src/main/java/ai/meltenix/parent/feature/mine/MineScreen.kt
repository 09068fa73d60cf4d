/*
 * Renders the "mine" tab from the MineUiState that MineViewModel publishes. The tab has three
 * groups: the profile card, devices and kids, and subscription and other. They sit in a scrolling
 * column inside a pull-to-refresh box. Data flows one way, from vm.ui into the rows, while edits
 * made in sheets go back through ViewModel method references. Navigation is left to the callbacks
 * the caller supplies. Local boolean flags decide which sheet or dialog is shown. Both confirmed
 * logout and full data deletion end in the same onLogout callback.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.BuildConfig
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzListRow
import ai.meltenix.parent.ui.components.MzScaffold
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.theme.Mz
import ai.meltenix.parent.ui.theme.MzIcons
import ai.meltenix.parent.util.Haptic
import android.content.Intent
import android.net.Uri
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

// 板块:profile / 设备与孩子 / 订阅与其他
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MineScreen(
    onBindNewDevice: () -> Unit,
    onOpenScreenTime: (deviceId: String) -> Unit,
    onOpenRewards: () -> Unit,
    onLogout: () -> Unit,
    vm: MineViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on every new MineUiState, and every row reads from this
    // one snapshot.
    val ui by vm.ui.collectAsState()
    // The view is used only for haptic feedback on taps, and the context only to start the export
    // intent.
    val view = LocalView.current
    val context = LocalContext.current
    // Each flag shows its sheet or dialog at the end of this body; dismissing it resets the flag.
    var nameSheet by remember { mutableStateOf(false) }
    var deviceSheet by remember { mutableStateOf(false) }
    var kidsSheet by remember { mutableStateOf(false) }
    var memberSheet by remember { mutableStateOf(false) }
    var privacySheet by remember { mutableStateOf(false) }
    var logoutConfirm by remember { mutableStateOf(false) }

    MzScaffold(
        title = "我的",
    ) { pv ->
        PullToRefreshBox(
            isRefreshing = ui.refreshing,
            onRefresh = { vm.pullRefresh() },
            modifier = Modifier.padding(pv).fillMaxSize(),
        ) {
        // verticalScroll gives PullToRefreshBox the nested scroll events it listens to, so the
        // pull works once the list is at its top.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(top = 8.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // While user is null the card shows the fallback name. isMember is true for any
            // non-null tier, which matches the label choice in mineMemberLine.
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
                    // The summary counts both lists, so 2 children and 3 devices give "2 个 · 3
                    // 台设备". Screen-time, rewards and bind go straight to the caller, while the kid
                    // and device rows open local sheets.
                    KidsLink(
                        kids = "${ui.children.size} 个 · ${ui.devices.size} 台设备",
                        devices = ui.devices,
                        rewardsCount = ui.rewardsCount,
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
                        // The about row is disabled and only shows the build's version name.
                        MineSettingRow(title = "关于墨知", subtitle = "v ${BuildConfig.VERSION_NAME}", enabled = false)
                        Divider(thickness = 0.5.dp, color = Mz.Color.line)
                        // Logout uses a stronger haptic and only raises the confirm dialog instead
                        // of logging out directly.
                        MzListRow(icon = MzIcons.Logout, title = "退出登录", tint = Mz.Color.danger,
                            onClick = { Haptic.medium(view); logoutConfirm = true })
                    }
                }
            }
        }
        }
    }

    // The export link is opened once, then cleared so a recomposition does not open it again.
    LaunchedEffect(ui.exportUrl) {
        // The effect is keyed on exportUrl, so clearing the link restarts it and it stops here.
        val url = ui.exportUrl ?: return@LaunchedEffect
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        vm.consumeExportUrl()
    }
    // Saving calls vm::updateName directly, and the new name reaches the card through the next ui
    // emission.
    if (nameSheet) MineNameSheet(name = ui.user?.name.orEmpty(), onSave = vm::updateName, onDismiss = { nameSheet = false })
    if (kidsSheet) {
        // The sheet gets the current children list, and create, update and delete are all routed
        // to the ViewModel.
        MineKidsSheet(
            children = ui.children,
            onCreate = vm::createChild,
            onUpdate = vm::updateChild,
            onDelete = vm::deleteChild,
            onDismiss = { kidsSheet = false },
        )
    }
    // Unbinding goes to the ViewModel, and the sheet sees the updated list on recomposition.
    if (deviceSheet) MineDeviceSheet(devices = ui.devices, onUnbind = vm::unbindDevice, onDismiss = { deviceSheet = false })
    // Only the user is passed, so this sheet can display plans but not change them.
    if (memberSheet) MineMemberSheet(user = ui.user, onDismiss = { memberSheet = false })
    if (privacySheet) {
        // onDeleted is wired to onLogout, so a completed deletion leaves through the same path as
        // a confirmed logout.
        MinePrivacySheet(
            onExport = vm::exportData,
            onDeleteAll = vm::deleteAllData,
            onDeleted = onLogout,
            onDismiss = { privacySheet = false },
        )
    }
    if (logoutConfirm) {
        // onConfirm clears the flag before calling onLogout, so the dialog does not stay up if the
        // screen remains composed.
        MineConfirmDialog(
            title = "退出登录？",
            text = "退出后需要重新登录。",
            confirmText = "退出",
            onConfirm = { logoutConfirm = false; onLogout() },
            onDismiss = { logoutConfirm = false },
        )
    }
}
