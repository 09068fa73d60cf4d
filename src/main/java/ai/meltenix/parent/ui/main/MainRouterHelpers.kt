package ai.meltenix.parent.ui.main

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder

/**
 * 组合树上提供的 MainRouter。未提供时抛错。
 */
val LocalMainRouter: ProvidableCompositionLocal<MainRouter> = compositionLocalOf {
    // Fails at first read when no router is provided, instead of handing back a router whose tabs
    // never attach.
    error("LocalMainRouter not provided — 必须在 MainScaffold 内使用")
}

/**
 * 弹回 [rootRoute]，之后再 navigate 到目标，避免子页堆栈不断叠加。
 * 不 inclusive = root 自身保留在栈中。
 */
internal fun NavController.popToRoot(rootRoute: String) {
    // Returns false and leaves the stack untouched when rootRoute is not on the back stack; the
    // navigate that follows still runs.
    popBackStack(rootRoute, inclusive = false, saveState = false)
}

/**
 * Only single-top is set; no state is saved or restored.
 */
internal fun NavOptionsBuilder.launchAsSingleTop() {
    launchSingleTop = true
}
