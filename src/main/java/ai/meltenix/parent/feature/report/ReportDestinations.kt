package ai.meltenix.parent.feature.report

import androidx.compose.runtime.remember
import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.ReportRoute
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

// Registers the report root and wrong-book destinations on the graph.
fun NavGraphBuilder.reportDestinations(
    nav: NavHostController,
    router: MainRouter,
) {
    composable(ReportRoute.Root.route) {
        val onOpenWrong = remember(nav) {
            {
                nav.navigate(ReportRoute.Wrong.route) {
                    // launchSingleTop stops repeated taps from stacking duplicate wrong-book
                    // entries on the back stack.
                    launchSingleTop = true
                }
                Unit
            }
        }
        ReportScreen(onOpenWrong = onOpenWrong)
    }

    composable(ReportRoute.Wrong.route) {
        // popBackStack returns a Boolean; the trailing Unit makes the lambda a () -> Unit, and
        // remember(nav) keeps one instance per controller.
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        WrongBookScreen(onBack = onBack)
    }
}
