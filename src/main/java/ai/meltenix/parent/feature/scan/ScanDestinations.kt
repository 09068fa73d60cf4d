package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.ui.AppViewModel
import ai.meltenix.parent.ui.theme.screen
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

/**
 * scan + bindok destinations, mounted full-screen in the given NavHost. Completing a bind
 * navigates to "setup_done" and removes "scan" (inclusive) from the back stack. bindok also
 * accepts an empty {code} (argument nullable, default "").
 */
private const val BINDOK_ROUTE = "bindok?code={code}"

/** bindok?code=<code> — puts the deviceCode into the route. */
fun bindOkRoute(deviceCode: String): String = "bindok?code=$deviceCode"

fun NavGraphBuilder.scanDestinations(nav: NavHostController, appViewModel: AppViewModel) {
    composable("scan") {
        // The code is placed in the route unescaped, so it is read back as one query value only if
        // it holds no route delimiters.
        val onScan = remember(nav) { { code: String -> nav.navigate(bindOkRoute(code)) } }
        // Record the SSID; ProvisionOverlayHost then opens provisioning over the current screen.
        val onSsid = remember(appViewModel) { { ssid: String -> appViewModel.setPendingProvisionSSID(ssid) } }
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        ScanScreen(onResolved = onScan, onWifi = onSsid, onClose = onBack)
    }
    // A missing or null code arrives as "", so BindOkScreen always gets a non-null deviceCode.
    composable(BINDOK_ROUTE, arguments = listOf(navArgument("code") {
        type = NavType.StringType
        nullable = true
        defaultValue = ""
    })) { entry ->
        val code = entry.arguments?.getString("code") ?: ""
        // popUpTo("scan") inclusive removes both scan and bindok, so Back from setup_done skips
        // the whole bind flow.
        val onDone = remember(nav) {
            { nav.navigate("setup_done") { popUpTo("scan") { inclusive = true } } }
        }
        val onBack = remember(nav) { { nav.popBackStack(); Unit } }
        BindOkScreen(deviceCode = code, onBound = onDone, onClose = onBack)
    }
}

/**
 * Full-screen overlay shown while a provisioning SSID is pending or a device bind was requested.
 * It owns its own inner NavController for the prov, scan and bind screens; closing the overlay
 * clears both the pending SSID and the bind request.
 */
@Composable
fun ProvisionOverlayHost(appViewModel: AppViewModel) {
    val ssid by appViewModel.pendingProvisionSSID.collectAsStateWithLifecycle()
    val bindRequested by appViewModel.deviceBindRequested.collectAsStateWithLifecycle()
    // Render nothing unless an SSID is pending or a bind was requested; an empty SSID string still
    // counts as pending, since only null hides the overlay.
    if (ssid == null && !bindRequested) return

    // Clear both flags together; clearing only one would keep the overlay shown under the
    // condition above.
    val closeOverlay = remember(appViewModel) {
        {
            appViewModel.clearPendingProvisionSSID()
            appViewModel.clearDeviceBind()
        }
    }
    // Start on provisioning when an SSID is pending, otherwise on the scanner.
    val start = if (ssid != null) "prov" else "scan"
    Box(Modifier.fillMaxSize().background(screen)) {
        // This controller is separate from the app's NavHost, so routes here ("scan", "bind")
        // never touch the outer back stack.
        val inner = rememberNavController()
        NavHost(navController = inner, startDestination = start) {
            composable("prov") {
                ProvisionScreen(
                    ssid = ssid ?: "",
                    onSubmit = remember(inner) {
                        { code ->
                            inner.navigate(if (code.isNullOrEmpty()) "scan" else "bind?code=$code") {
                                // Drop "prov" so that Back from the scanner or bind screen does
                                // not return to a submitted provisioning form.
                                popUpTo("prov") { inclusive = true }
                            }
                        }
                    },
                    onBack = closeOverlay,
                )
            }
            composable("scan") {
                ScanScreen(
                    onResolved = remember(inner) { { code -> inner.navigate("bind?code=$code") } },
                    onWifi = remember(appViewModel, inner) {
                        { s -> appViewModel.setPendingProvisionSSID(s); inner.navigate("prov") }
                    },
                    onClose = closeOverlay,
                )
            }
            // Binding here always finishes with the overlay closed; both Done and Back clear the
            // flags instead of navigating.
            composable("bind?code={code}", arguments = listOf(navArgument("code") { type = NavType.StringType; nullable = true; defaultValue = "" })) { e ->
                BindOkScreen(deviceCode = e.arguments?.getString("code") ?: "", onBound = closeOverlay, onClose = closeOverlay, reconfigMode = true)
            }
        }
    }
}
