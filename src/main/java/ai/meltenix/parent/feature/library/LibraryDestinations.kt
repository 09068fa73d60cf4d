package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.main.MainRouter
import ai.meltenix.parent.ui.nav.LibraryRoute
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

/**
 * The Library tab's nested graph: card sets, creation, editor, AI/manual
 * builders, Magic Notes and publish — with the publish hand-off into the Tasks
 * tab. Also owns the composable-scoped shared-[DraftViewModel] resolution that
 * keeps the whole creation flow on one draft instance.
 */
internal fun NavGraphBuilder.libraryDestinations(nav: NavHostController, router: MainRouter) {
    composable(LibraryRoute.Root.route) {
        LibraryScreen(
            onOpenNewSet = { nav.navigate(LibraryRoute.NewSet.route) },
            onOpenSet = { id -> nav.navigate(LibraryRoute.SetDetail.build(id)) },
            onOpenBrowse = { c ->
                nav.navigate(
                    LibraryRoute.Browse.build(
                        c.subject,
                        c.stage,
                        c.segment,
                        c.tag,
                        c.sort,
                        c.title,
                    ),
                )
            },
        )
    }
    // All six filters are optional and default to null, so Browse can be opened with any subset of
    // them.
    composable(
        route = LibraryRoute.Browse.route,
        arguments = listOf(
            navArgument("subject") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("stage") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("segment") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("tag") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("sort") { type = NavType.StringType; nullable = true; defaultValue = null },
            navArgument("title") { type = NavType.StringType; nullable = true; defaultValue = null },
        ),
    ) {
        // The route arguments are not passed here; LibraryBrowseScreen receives only navigation
        // callbacks.
        LibraryBrowseScreen(
            onBack = { nav.popBackStack() },
            onSetClick = { id -> nav.navigate(LibraryRoute.SetDetail.build(id)) },
        )
    }
    composable(LibraryRoute.NewSet.route) {
        // Creation screens share one draft instance, so choices made here carry into whichever
        // builder opens next.
        val vm = sharedDraftViewModel(nav)
        NewSetScreen(
            vm = vm,
            onBack = { nav.popBackStack() },
            onMagicNotes = { nav.navigate(LibraryRoute.MagicNotes.route) },
            onManual = { nav.navigate(LibraryRoute.Editor.route) },
            onAiText = { nav.navigate(LibraryRoute.ImportText.route) },
            onAiPdf = { nav.navigate(LibraryRoute.ImportDoc.route) },
            onAiVideo = { nav.navigate(LibraryRoute.ImportVideo.route) },
        )
    }
    composable(LibraryRoute.Editor.route) {
        val vm = sharedDraftViewModel(nav)
        SetEditorScreen(
            draftVm = vm,
            onBack = { nav.popBackStack() },
            onNext = { nav.navigate(LibraryRoute.Publish.route) },
        )
    }
    composable(LibraryRoute.ImportText.route) {
        val vm = sharedDraftViewModel(nav)
        ImportTextScreen(
            draftVm = vm,
            onBack = { nav.popBackStack() },
            onGenerated = { replaceWithEditor(nav, LibraryRoute.ImportText.route) },
        )
    }
    // Shares FileImportScreen with ImportDoc; only the route popped on completion differs.
    composable(LibraryRoute.ImportPdf.route) {
        val vm = sharedDraftViewModel(nav)
        FileImportScreen(
            vm = vm,
            onBack = { nav.popBackStack() },
            onDraftReady = { replaceWithEditor(nav, LibraryRoute.ImportPdf.route) },
        )
    }
    composable(LibraryRoute.ImportVideo.route) {
        val vm = sharedDraftViewModel(nav)
        VideoImportScreen(
            draftVm = vm,
            onBack = { nav.popBackStack() },
            onAdopted = { replaceWithEditor(nav, LibraryRoute.ImportVideo.route) },
        )
    }
    // NewSet's PDF option opens this route, not ImportPdf.
    composable(LibraryRoute.ImportDoc.route) {
        val vm = sharedDraftViewModel(nav)
        FileImportScreen(
            vm = vm,
            onBack = { nav.popBackStack() },
            onDraftReady = { replaceWithEditor(nav, LibraryRoute.ImportDoc.route) },
        )
    }
    composable(LibraryRoute.MagicNotes.route) {
        val vm = sharedDraftViewModel(nav)
        MagicNotesScreen(
            vm = vm,
            onBack = { nav.popBackStack() },
            onDraftReady = { replaceWithEditor(nav, LibraryRoute.MagicNotes.route) },
        )
    }
    composable(LibraryRoute.Publish.route) {
        // Publish reads the same draft the Editor filled in.
        val vm = sharedDraftViewModel(nav)
        PublishScreen(
            draftVm = vm,
            onBack = { nav.popBackStack() },
            // After publish, return to the library root and hand off to the
            // Tasks tab.
            onPublished = {
                nav.popBackStack(LibraryRoute.Root.route, inclusive = false)
                router.openTasks()
            },
        )
    }
    composable(LibraryRoute.SetDetail.route) { backStackEntry ->
        val setId = backStackEntry.arguments?.getString("setId").orEmpty()
        SetDetailScreen(
            setId = setId,
            onBack = { nav.popBackStack() },
        )
    }
}

/**
 * Resolve the shared [DraftViewModel] for the creation flow: one instance
 * scoped to the library `Root` back-stack entry, so every creation screen
 * works on the same draft.
 */
@Composable
private fun sharedDraftViewModel(nav: NavHostController): DraftViewModel {
    // Looked up once per NavHostController; this throws if the library Root entry is not on the
    // back stack, so every creation screen must be reached from inside this graph.
    val parentEntry = remember(nav) { nav.getBackStackEntry(LibraryRoute.Root.route) }
    // Scoping to the Root entry rather than this screen's entry is what keeps one DraftViewModel
    // across NewSet, import screens, Editor and Publish; the draft lives until Root itself is
    // popped.
    return hiltViewModel(parentEntry)
}

/**
 * Once a generated draft lands in [DraftViewModel], leave the import screen and
 * hand off to the Editor, dropping the import route from the back stack so back
 * does not return to the form.
 */
private fun replaceWithEditor(nav: NavHostController, fromRoute: String) {
    nav.navigate(LibraryRoute.Editor.route) {
        // Inclusive pop removes the import screen itself, so back from the Editor lands on
        // whatever sat below it (NewSet), not the finished form.
        popUpTo(fromRoute) { inclusive = true }
    }
}
