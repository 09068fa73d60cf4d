/*
 * Renders the screen-time limits section: pickers for the daily cap and the rest interval, a
 * night-ban toggle, and a night-range row. Each value is read from uiState.value and each change
 * goes to a LockViewModel setter. The range row does not edit times itself; it only sets the
 * caller-owned nightSheet flag so the caller can show its sheet.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun ColumnScope.LimitsContent(
    view: View,
    vm: LockViewModel,
    uiState: State<LockUiState>,
    nightSheet: MutableState<Boolean>,
) {
    // 0 表示不限时长
    val dailyLabel = if (uiState.value.dailyLimitMin == 0) "不限" else "${uiState.value.dailyLimitMin} 分钟"
    // 0 is listed after 120, so "unlimited" is offered as its own choice alongside the minute
    // caps.
    CyclePickerRow(
        label = "每日学习上限",
        value = dailyLabel,
        current = uiState.value.dailyLimitMin,
        values = listOf(15, 30, 45, 60, 120, 0),
        onPick = { Haptic.light(view); vm.setDailyLimit(it) },
    )
    LockDividerLine()
    CyclePickerRow(
        label = "强制休息间隔",
        value = "每 ${uiState.value.restIntervalMin} 分钟",
        current = uiState.value.restIntervalMin,
        values = listOf(10, 15, 20),
        onPick = { Haptic.light(view); vm.setRestInterval(it) },
    )
    LockDividerLine()
    LockToggleRow(
        label = "夜间禁用",
        checked = uiState.value.nightEnabled,
        onCheckedChange = vm::setNightEnabled,
    )
    LockDividerLine()
    // enabled follows nightEnabled from the toggle above, so switching night ban off also marks
    // this row disabled.
    NightRangeRow(
        enabled = uiState.value.nightEnabled,
        start = uiState.value.nightStart,
        end = uiState.value.nightEnd,
        onClick = { Haptic.light(view); nightSheet.value = true },
    )
}
