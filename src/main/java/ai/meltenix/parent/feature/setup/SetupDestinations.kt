/*
 * Registers the four setup wizard routes, which run setup_kid, setup_book, setup_bind, setup_done,
 * each step moving forward through nav.navigate. The kid, book and done screens share one
 * SetupViewModel scoped to the setup_kid back stack entry and collect its ui flow with lifecycle
 * awareness, so choices made on earlier screens show up later. setup_bind holds no wizard state
 * and can branch to the scan route instead. Finishing calls AppViewModel.completeSetup.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.AppViewModel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

/**
 * 入户绑定流程的 4 个 destination。
 *
 * 需要向导状态的各屏共享同一个 SetupViewModel（作用域 = 流程入口 "setup_kid" 的 NavBackStackEntry），
 * 每屏用 hiltViewModel(parentEntry) 按需注入，把向导状态集中管理。
 */
fun NavGraphBuilder.setupDestinations(
    nav: NavHostController,
    appViewModel: AppViewModel,
) {
    composable("setup_kid") { entry ->
        val vm = sharedSetupViewModel(nav, entry)
        val state by vm.ui.collectAsStateWithLifecycle()
        // Each screen gets both the view model, for sending edits, and the collected state
        // snapshot, for display.
        SetupKidScreen(vm = vm, ui = state, onNext = { nav.navigate("setup_book") })
    }
    composable("setup_book") { entry ->
        val vm = sharedSetupViewModel(nav, entry)
        val state by vm.ui.collectAsStateWithLifecycle()
        SetupBookScreen(vm = vm, ui = state, onNext = { nav.navigate("setup_bind") })
    }
    composable("setup_bind") {
        SetupBindScreen(onScan = { nav.navigate("scan") }, onSkip = { nav.navigate("setup_done") })
    }
    composable("setup_done") { entry ->
        val vm = sharedSetupViewModel(nav, entry)
        val state by vm.ui.collectAsStateWithLifecycle()
        SetupDoneScreen(vm = vm, ui = state, onDone = { appViewModel.completeSetup() })
    }
}

/** 取向导各屏共享的 SetupViewModel：作用域为向导入口 destination 的 back stack entry。 */
@Composable
private fun sharedSetupViewModel(nav: NavHostController, entry: NavBackStackEntry): SetupViewModel {
    // getBackStackEntry throws if setup_kid is no longer on the back stack, so that route must
    // stay on the stack while the later screens are shown; keying remember on nav reuses the
    // lookup across recompositions.
    val parentEntry = remember(nav) { nav.getBackStackEntry("setup_kid") }
    return hiltViewModel(parentEntry)
}
