/*
 * Route patterns for the Mine tab; ScreenTime.build fills in the deviceId segment, so build("d1")
 * gives mine/screenTime/d1.
 */
package ai.meltenix.parent.ui.nav

sealed class MineRoute(val route: String) {
    data object Root : MineRoute("mine/root")
    data object Rewards : MineRoute("mine/rewards")

    data object ScreenTime : MineRoute("mine/screenTime/{deviceId}") {
        const val ARG_DEVICE_ID = "deviceId"
        fun build(deviceId: String) = "mine/screenTime/$deviceId"
    }
}
