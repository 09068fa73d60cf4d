/*
 * Registers the welcome flow's four routes on a navigation graph and connects each screen's
 * callbacks either to navigation or to AppViewModel. Onboarding leads to login. After login, a new
 * user goes to privacy with login removed from the back stack, while a returning user calls
 * didLogin(false) directly. Accepting privacy calls didLogin(true). Login and privacy can both
 * open the policy route, which goes back by popping the stack.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.ui.AppViewModel
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

private const val POLICY_ARG_TYPE = "type"
private const val POLICY_ROUTE = "policy/{type}"

/**
 * Builds a concrete path that matches POLICY_ROUTE; for example, Terms gives "policy/Terms".
 */
private fun policyRoute(type: PolicyDocType) = "policy/${type.name}"

/** 把入场流程的可组合页面（引导 / 登录 / 隐私 / 协议）注册进导航图。 */
fun NavGraphBuilder.welcomeDestinations(nav: NavHostController, appViewModel: AppViewModel) {
    composable("onboarding") {
        val onStart = remember(nav) { { nav.navigate("login") } }
        OnboardingScreen(onStart = onStart)
    }
    composable("login") {
        val onLoginResult = remember(nav, appViewModel) {
            { isNew: Boolean ->
                if (isNew) {
                    // 进入隐私弹窗，并把登录页移出返回栈
                    nav.navigate("privacy") { popUpTo("login") { inclusive = true } }
                } else {
                    // A returning user skips the privacy page and reports false straight away.
                    appViewModel.didLogin(false)
                }
            }
        }
        val onPolicy = remember(nav) { { type: PolicyDocType -> nav.navigate(policyRoute(type)) } }
        LoginScreen(onLoggedIn = onLoginResult, onShowPolicy = onPolicy)
    }
    composable("privacy") {
        val onAccept = remember(appViewModel) { { appViewModel.didLogin(true) } }
        // 点开"隐私政策"继续读内文通道
        val onPolicy = remember(nav) { { nav.navigate(policyRoute(PolicyDocType.Privacy)) } }
        PrivacyScreen(onAgree = onAccept, onShowPolicy = onPolicy)
    }
    // The type argument is compared with the enum name, and any other value, or a missing one,
    // falls back to Privacy.
    composable(POLICY_ROUTE) { entry ->
        val type = if (entry.arguments?.getString(POLICY_ARG_TYPE) == PolicyDocType.Terms.name) {
            PolicyDocType.Terms
        } else {
            PolicyDocType.Privacy
        }
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        PolicyScreen(type = type, onBack = onBack)
    }
}
