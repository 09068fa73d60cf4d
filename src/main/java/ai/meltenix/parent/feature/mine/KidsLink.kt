/*
 * Lays out the device-and-child card as a column of rows with a divider between each pair, taking
 * all data and navigation from the caller through parameters and callbacks. The device list drives
 * two rows: it gates the device row's click, and its first entry feeds the screen time row.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView

/**
 * 「设备与孩子」卡片的各行：设备、绑定新设备、屏幕时间锁、奖励商店、多孩子档案。
 */
@Composable
fun KidsLink(
    kids: String,
    devices: List<Device>,
    rewardsCount: Int,
    onOpenRewards: () -> Unit,
    onOpenScreenTime: (String) -> Unit,
    onBindNewDevice: () -> Unit,
    onOpenKids: () -> Unit,
    onOpenDevices: () -> Unit,
) {
    // Captured once so the click handlers can fire a light haptic; the child-profile row passes
    // its callback straight through and gives none.
    val view = LocalView.current
    Column {
        DeviceRow(
            devices = devices,
            onClick = {
                if (devices.isNotEmpty()) {
                    // With no devices the row does nothing, so the device sheet never opens on an
                    // empty list. The caller gives the haptic.
                    onOpenDevices()
                }
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "＋ 绑定新设备",
            titleColor = vermilion,
            trailingColor = vermilion,
            onClick = {
                Haptic.light(view)
                onBindNewDevice()
            },
        )
        MineDividerLine()
        // The fallback of 30 applies when there is no device or the first device has no
        // screen-time value; a limit of 45 shows "每日 45 分" and 0 shows "不限".
        val dailyLimitMin = devices.firstOrNull()?.screenTime?.dailyLimitMin ?: 30
        // Always drawn switched on, whatever the limit; the click passes the first device's id, or
        // an empty string when the list is empty.
        MineSettingRow(
            title = "屏幕时间锁",
            subtitle = if (dailyLimitMin == 0) "不限" else "每日 $dailyLimitMin 分",
            subtitleColor = vermilion,
            checked = true,
            onClick = {
                Haptic.light(view)
                onOpenScreenTime(devices.firstOrNull()?.id ?: "")
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "奖励商店",
            subtitle = "$rewardsCount 项",
            onClick = {
                Haptic.light(view)
                onOpenRewards()
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "多孩子档案",
            subtitle = kids,
            onClick = onOpenKids,
        )
    }
}
