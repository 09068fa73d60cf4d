/*
 * Builds the app's main screen: a bottom navigation bar over five tabs, each with its own
 * navigation graph and back stack. MainScaffold keeps one MainRouter and five NavHostControllers
 * for the whole scaffold, reads the selected tab from the router, and composes only that tab's
 * host. Tapping a bar item calls router.selectTab, and the next composition swaps the visible
 * host. While a host is composed, TabAttach registers its controller with the router, and it
 * unregisters the controller when the host leaves, so attach and detach calls follow which tab is
 * on screen.
 */
package ai.meltenix.parent.ui.main

import ai.meltenix.parent.feature.classroom.classroomDestinations
import ai.meltenix.parent.feature.library.libraryDestinations
import ai.meltenix.parent.feature.mine.mineDestinations
import ai.meltenix.parent.feature.report.reportDestinations
import ai.meltenix.parent.feature.today.todayDestinations
import ai.meltenix.parent.ui.nav.ClassroomRoute
import ai.meltenix.parent.ui.nav.LibraryRoute
import ai.meltenix.parent.ui.nav.MainTab
import ai.meltenix.parent.ui.nav.MineRoute
import ai.meltenix.parent.ui.nav.ReportRoute
import ai.meltenix.parent.ui.nav.TodayRoute
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.stone

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ShowChart
import androidx.compose.material.icons.filled.Book
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController

/**
 * 主框架：底部 5 tab 壳子。
 *
 * - 底部 NavigationBar：今日 / 记忆库 / 成长报告 / 课堂反馈 / 我的；选中 tab
 *   wire 到 [MainRouter]。
 * - 每个 tab 持有独立 NavHostController → 独立返回栈。
 */
@Composable
fun MainScaffold() {
    // The router is remembered, so the same instance and the tab it holds survive recomposition.
    // It is shared with the bar, with every tab host and, through LocalMainRouter, with any
    // descendant.
    val router = remember { MainRouter() }
    // All five controllers are created here, outside the when below, so a tab's controller and its
    // back stack stay alive while another tab is shown and are handed back to that tab's host when
    // it returns.
    val todayNav = rememberNavController()
    val libraryNav = rememberNavController()
    val reportNav = rememberNavController()
    val classroomNav = rememberNavController()
    val mineNav = rememberNavController()

    // This is read once per composition, and both the bar and the when below use this same value,
    // so the highlighted item and the shown host agree.
    val selected = router.selectedTab

    // Descendant screens can read the router from LocalMainRouter instead of receiving it as a
    // parameter.
    CompositionLocalProvider(LocalMainRouter provides router) {
        Scaffold(
            bottomBar = {
                MozhiBottomBar(
                    selected = selected,
                    onSelect = { router.selectTab(it) },
                )
            },
            containerColor = MaterialTheme.colorScheme.background,
        ) { padding ->
            // 仅显示当前选中 tab 的 host；每个 host 各自独立 NavController。
            Box(modifier = Modifier.padding(padding)) {
                // Only the selected branch is in composition, so leaving a tab disposes its host,
                // and that disposal triggers the tab's detach in TabAttach.
                when (selected) {
                    MainTab.Today -> TodayTabHost(router, todayNav)
                    MainTab.Library -> LibraryTabHost(router, libraryNav)
                    MainTab.Report -> ReportTabHost(router, reportNav)
                    MainTab.Classroom -> ClassroomTabHost(router, classroomNav)
                    MainTab.Mine -> MineTabHost(router, mineNav)
                }
            }
        }
    }
}

@Composable
private fun MozhiBottomBar(
    selected: MainTab,
    onSelect: (MainTab) -> Unit,
) {
    NavigationBar(
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // Items follow MainTab declaration order, so reordering the enum reorders the bar, and
        // exactly one item is marked selected.
        MainTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = selected == tab,
                onClick = { onSelect(tab) },
                icon = { Icon(imageVector = iconFor(tab), contentDescription = null) },
                label = { Text(text = tab.title) },
                // 选中态用 ink，指示器底色用 mist，非选中态用 stone。
                colors =
                    NavigationBarItemDefaults.colors(
                        selectedIconColor = ink,
                        selectedTextColor = ink,
                        indicatorColor = mist,
                        unselectedIconColor = stone,
                        unselectedTextColor = stone,
                    ),
            )
        }
    }
}

/** 每个 tab 的矢量图标；选中/非选中颜色由 NavigationBarItem.colors 控制。 */
private fun iconFor(tab: MainTab): ImageVector =
    when (tab) {
        // This is an expression when, so a new MainTab entry will not compile until it is given an
        // icon here.
        MainTab.Today -> Icons.Filled.WbSunny
        MainTab.Library -> Icons.Filled.Book
        MainTab.Report -> Icons.AutoMirrored.Filled.ShowChart
        MainTab.Classroom -> Icons.Filled.Groups
        MainTab.Mine -> Icons.Filled.Person
    }

/** 绑定 tab 控制器到 router（attach/detach）。 */
@Composable
private fun TabAttach(
    router: MainRouter,
    tab: MainTab,
    controller: NavHostController,
) {
    // The effect is keyed on the controller. If a different controller is passed, the old
    // registration is disposed with detach before the new one attaches. With the same controller,
    // it attaches once on entry and detaches once on exit.
    DisposableEffect(controller) {
        router.attach(tab, controller)
        onDispose { router.detach(tab) }
    }
}

@Composable
private fun TodayTabHost(
    router: MainRouter,
    controller: NavHostController,
) {
    // Each host starts at its tab's Root route, and the destination builder receives both this
    // tab's controller and the shared router.
    NavHost(navController = controller, startDestination = TodayRoute.Root.route) {
        todayDestinations(controller, router)
    }
    TabAttach(router, MainTab.Today, controller)
}

@Composable
private fun LibraryTabHost(
    router: MainRouter,
    controller: NavHostController,
) {
    NavHost(navController = controller, startDestination = LibraryRoute.Root.route) {
        libraryDestinations(controller, router)
    }
    TabAttach(router, MainTab.Library, controller)
}

@Composable
private fun ReportTabHost(
    router: MainRouter,
    controller: NavHostController,
) {
    NavHost(navController = controller, startDestination = ReportRoute.Root.route) {
        reportDestinations(controller, router)
    }
    TabAttach(router, MainTab.Report, controller)
}

@Composable
private fun ClassroomTabHost(
    router: MainRouter,
    controller: NavHostController,
) {
    NavHost(navController = controller, startDestination = ClassroomRoute.Root.route) {
        classroomDestinations(controller, router)
    }
    TabAttach(router, MainTab.Classroom, controller)
}

@Composable
private fun MineTabHost(
    router: MainRouter,
    controller: NavHostController,
) {
    // The five hosts share this shape. Adding a tab needs its own controller in MainScaffold, a
    // branch in both whens and a host like this one.
    NavHost(navController = controller, startDestination = MineRoute.Root.route) {
        mineDestinations(controller, router)
    }
    TabAttach(router, MainTab.Mine, controller)
}
