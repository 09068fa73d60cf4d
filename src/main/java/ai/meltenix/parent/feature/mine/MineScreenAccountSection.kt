/*
 * Draws four account rows separated by dividers as a composable object, so it can be passed
 * wherever content for a ColumnScope is expected. Each clickable row fires a light haptic on the
 * held view and sets one of the three shared flags to true; this class never sets them back to
 * false.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The flags are handed in by whoever builds this object, so a write here is seen by anything
 * reading the same states.
 */
internal class MineScreenAccountSection internal constructor(
    val view: View,
    val memberSheet: MutableState<Boolean>,
    val privacySheet: MutableState<Boolean>,
    val logoutConfirm: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override operator fun invoke(columnScope: ColumnScope) {
        MineSettingRow(
            title = "家庭计划权益",
            onClick = {
                Haptic.light(view)
                memberSheet.value = true
            },
        )
        MineDividerLine()
        MineSettingRow(
            title = "儿童隐私与数据",
            subtitle = "可导出 / 删除",
            onClick = {
                Haptic.light(view)
                privacySheet.value = true
            },
        )
        MineDividerLine()
        MineSettingRow(title = "关于墨知", subtitle = "v 1.0.1", enabled = false)
        MineDividerLine()
        // enabled = false only hides the arrow; the click handler still opens the logout prompt.
        MineSettingRow(
            title = "退出登录",
            titleColor = vermilion,
            enabled = false,
            onClick = {
                Haptic.light(view)
                logoutConfirm.value = true
            },
        )
    }
}
