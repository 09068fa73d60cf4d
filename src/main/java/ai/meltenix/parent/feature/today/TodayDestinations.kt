package ai.meltenix.parent.feature.today

import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.TodayRoute
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * Registers the Today tab's root and tasks destinations.
 */
fun NavGraphBuilder.todayDestinations(
    nav: NavHostController,
    router: MainRouter,
) {
    composable(TodayRoute.Root.route) {
        TodayScreen(nav, router)
    }
    composable(TodayRoute.Tasks.route) {
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        TasksScreen(onBack = onBack)
    }
}
