package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class MineScreenSettingsSection internal constructor(
    val ui: State<MineUiState>,
    val view: View,
    val onBindNewDevice: () -> Unit,
    val onOpenScreenTime: (String) -> Unit,
    val onOpenRewards: () -> Unit,
    val deviceSheet: MutableState<Boolean>,
    val kidsSheet: MutableState<Boolean>,
) : @Composable ColumnScope.() -> Unit {
    /**
     * Reads ui.value inside each click handler, so taps act on the state at tap time, not at
     * composition.
     */
    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
        DeviceRow(
            devices = ui.value.devices,
            onClick = {
                if (ui.value.devices.isNotEmpty()) {
                    // With no devices the row does nothing, so the device sheet never opens on an
                    // empty list.
                    Haptic.light(view)
                    deviceSheet.value = true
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
        // Shows the first device's daily limit, falling back to 30 when there is no device or no
        // screen time; 0 is shown as unlimited.
        val st = ui.value.devices.firstOrNull()?.screenTime?.dailyLimitMin ?: 30
        MineSettingRow(
            title = "屏幕时间锁",
            subtitle = if (st == 0) "不限" else "每日 $st 分",
            subtitleColor = vermilion,
            checked = true,
            onClick = {
                Haptic.light(view)
                onOpenScreenTime(ui.value.devices.firstOrNull()?.id ?: "")
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "奖励商店",
            subtitle = "${ui.value.rewardsCount} 项",
            onClick = {
                Haptic.light(view)
                onOpenRewards()
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "多孩子档案",
            subtitle = "${ui.value.children.size} 个",
            onClick = {
                Haptic.light(view)
                kidsSheet.value = true
            },
        )
    }
}
