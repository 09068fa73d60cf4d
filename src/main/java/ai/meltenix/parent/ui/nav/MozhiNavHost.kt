/*
 * Renders the app root by switching on the phase flow from AppViewModel: a blank loading surface,
 * a welcome NavHost, a setup NavHost that also registers scan destinations, or the main scaffold.
 * The same view model is provided through LocalAppViewModel to everything below and is also passed
 * directly to each flow and overlay. Three overlay hosts are drawn after the phase content so they
 * sit above it.
 */
package ai.meltenix.parent.ui.nav

import ai.meltenix.parent.feature.scan.ProvisionOverlayHost
import ai.meltenix.parent.feature.scan.scanDestinations
import ai.meltenix.parent.feature.setup.setupDestinations
import ai.meltenix.parent.feature.update.UpdateHost
import ai.meltenix.parent.feature.welcome.welcomeDestinations
import ai.meltenix.parent.ui.AppPhase
import ai.meltenix.parent.ui.AppViewModel
import ai.meltenix.parent.ui.components.MzToastHost
import ai.meltenix.parent.ui.main.MainScaffold
import ai.meltenix.parent.ui.theme.screen
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

/** AppViewModel 向 Feature 模块透传的 CompositionLocal（根部提供）。 */
val LocalAppViewModel = staticCompositionLocalOf<AppViewModel> {
    // No default exists, so reading LocalAppViewModel outside the provider in MozhiNavHost throws
    // here.
    error("AppViewModel 未在根部提供")
}

/**
 * 根状态机：阶段决定当前呈现哪一层。
 *   Loading → 空白加载页
 *   Welcome → 欢迎流程（独立 NavHost，起始页 onboarding）
 *   Setup   → 配网流程（独立 NavHost，起始页 setup_kid，含扫码页）
 *   Main    → 主界面
 * 全程叠加 ProvisionOverlayHost、UpdateHost 与 MzToastHost。
 */
@Composable
fun MozhiNavHost(model: AppViewModel = hiltViewModel()) {
    // Collection pauses while the lifecycle is below started, and each new phase recomposes the
    // when below.
    val phase by model.phase.collectAsStateWithLifecycle()
    CompositionLocalProvider(LocalAppViewModel provides model) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            when (phase) {
                AppPhase.Loading -> LoadingScreen()
                AppPhase.Welcome -> WelcomeFlow(model)
                AppPhase.Setup -> SetupFlow(model)
                AppPhase.Main -> MainScaffold()
            }
            // Placed after the phase content in the Box, so these draw over it and stay composed
            // across phase changes.
            ProvisionOverlayHost(model)
            UpdateHost(model)
            MzToastHost()
        }
    }
}

@Composable
private fun LoadingScreen() {
    Box(Modifier.fillMaxSize().background(screen))
}

@Composable
private fun WelcomeFlow(model: AppViewModel) {
    // The controller belongs to this composable, so leaving the Welcome phase drops its back stack
    // and re-entering starts again at ONBOARDING.
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = Routes.ONBOARDING) {
        welcomeDestinations(nav, model)
    }
}

@Composable
private fun SetupFlow(model: AppViewModel) {
    val nav = rememberNavController()
    NavHost(navController = nav, startDestination = Routes.SETUP_KID) {
        setupDestinations(nav, model)
        // Scan routes share the setup controller, so setup screens can navigate into them within
        // this graph.
        scanDestinations(nav, model)
    }
}
