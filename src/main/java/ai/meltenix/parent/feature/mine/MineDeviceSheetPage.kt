package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Device
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** 设备面板中每一页的内容，点击解绑时打开确认框。 */
internal class MineDeviceSheetPage internal constructor(
    val devices: List<Device>,
    val unbinding: MutableState<Boolean>,
    val confirmUnbind: MutableState<Boolean>,
) : @Composable PagerScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(pageScope: PagerScope, page: Int) {
        // Throws if page is not below devices.size, so the pager's page count must track this
        // list.
        val d = devices[page]
        val busy = unbinding.value
        // Only raises the confirm flag; unbinding itself starts from the confirm button.
        DevicePage(device = d, busy = busy, onUnbindClick = { confirmUnbind.value = true })
    }
}
