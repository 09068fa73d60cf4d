/*
 * Registers the "mine" section's three destinations in a navigation graph: the root screen,
 * rewards and screen time. The root screen navigates forward, passing a device id into the
 * screen-time route, and hands binding and logout to the app-wide view model; both child screens
 * go back by popping the back stack.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.MineRoute
import ai.meltenix.parent.ui.nav.LocalAppViewModel
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

fun NavGraphBuilder.mineDestinations(
    nav: NavHostController,
    router: MainRouter,
) {
    composable(route = MineRoute.Root.route) {
        val app = LocalAppViewModel.current
        // Keyed on nav so each callback stays the same object across recompositions and is rebuilt
        // only when the controller changes.
        val onRewards = remember(nav) { { nav.navigate(MineRoute.Rewards.route) } }
        val onOpenScreenTime =
            remember(nav) {
                { deviceId: String ->
                    nav.navigate(MineRoute.ScreenTime.build(deviceId))
                }
            }
        // Keyed on the view model from LocalAppViewModel, so the callbacks follow whichever
        // instance that local currently provides.
        val onBind = remember(app) { { app.requestDeviceBind() } }
        val onLogout = remember(app) { { app.logout() } }
        MineScreen(
            onBindNewDevice = onBind,
            onOpenScreenTime = onOpenScreenTime,
            onOpenRewards = onRewards,
            onLogout = onLogout,
        )
    }
    composable(route = MineRoute.Rewards.route) {
        // Popping returns to whichever entry lies beneath this one on the back stack.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        RewardsScreen(onBack = onBack)
    }
    composable(route = MineRoute.ScreenTime.route) {
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        ScreenTimeScreen(onBack = onBack)
    }
}
