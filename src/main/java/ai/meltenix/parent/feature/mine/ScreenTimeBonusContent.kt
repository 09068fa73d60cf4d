/*
 * Renders the bonus-time section in a column: a toggle for bonusEnabled, then a picker for
 * bonusMin. Both read uiState.value and write through LockViewModel setters, so the labels change
 * only after the view model publishes new state.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun ColumnScope.BonusContent(vm: LockViewModel, view: View, uiState: State<LockUiState>) {
    LockToggleRow(
        label = "完成任务后允许加时",
        checked = uiState.value.bonusEnabled,
        onCheckedChange = vm::setBonusEnabled,
    )
    LockDividerLine()
    // Only the picker gives haptic feedback; the toggle passes setBonusMin's sibling setter
    // directly.
    CyclePickerRow(
        label = "额外奖励时长",
        value = "+${uiState.value.bonusMin} 分钟",
        current = uiState.value.bonusMin,
        values = listOf(5, 10, 15),
        onPick = { Haptic.light(view); vm.setBonusMin(it) },
    )
}
