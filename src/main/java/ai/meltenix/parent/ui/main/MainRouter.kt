/*
 * Keeps the selected bottom tab as Compose state and holds one NavController per tab, and runs
 * jumps from one tab into another through them. attach binds a tab's controller and detach unbinds
 * it. A jump first switches selectedTab. It then runs its navigation on that tab's controller, or
 * parks it until attach if no controller is bound yet. Each jump pops the tab back to its root and
 * then pushes the target as single-top, so repeated jumps don't stack pages.
 */
package ai.meltenix.parent.ui.main

import ai.meltenix.parent.ui.nav.LibraryRoute
import ai.meltenix.parent.ui.nav.MainTab
import ai.meltenix.parent.ui.nav.ReportRoute
import ai.meltenix.parent.ui.nav.TodayRoute
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.navigation.NavController

/**
 * 跨 Tab 导航 + 选中态控制。
 *
 * 五个 Tab 各自持有独立的 NavController 栈。
 *
 * 跨 Tab 深链（例如"报告 Tab → Wrong 子页"）由 MainRouter 代劳：先选中目标 Tab，
 * 再在该 Tab 的 NavController 里 navigate 到目标路由。
 */
class MainRouter {

    /**
     * Backed by mutableStateOf, so composables reading it recompose when selectTab or a jump
     * changes it, and only this class can write it.
     */
    var selectedTab: MainTab by mutableStateOf(MainTab.Today)
        private set

    /**
     * Each slot is null until attach and again after detach, which is what runOnTab checks to
     * choose between navigating now and deferring.
     */
    private var todayNav: NavController? = null
    private var libraryNav: NavController? = null
    private var reportNav: NavController? = null
    private var classroomNav: NavController? = null
    private var mineNav: NavController? = null

    // 如果还没绑定当前 Tab 的 nav 就提前请求跳转，把动作挂起来等绑定后执行。
    private val pendingActions: HashMap<MainTab, (NavController) -> Unit> = HashMap()

    fun attach(tab: MainTab, nav: NavController) {
        when (tab) {
            MainTab.Today     -> todayNav = nav
            MainTab.Library   -> libraryNav = nav
            MainTab.Report    -> reportNav = nav
            MainTab.Classroom -> classroomNav = nav
            MainTab.Mine      -> mineNav = nav
        }
        // Runs and drops a navigation that was requested before this controller was bound, so it
        // executes exactly once.
        pendingActions.remove(tab)?.invoke(nav)
    }

    /**
     * A queued pending action is left in place, so it still runs on the next attach for this tab.
     */
    fun detach(tab: MainTab) {
        when (tab) {
            MainTab.Today     -> todayNav = null
            MainTab.Library   -> libraryNav = null
            MainTab.Report    -> reportNav = null
            MainTab.Classroom -> classroomNav = null
            MainTab.Mine      -> mineNav = null
        }
    }

    private fun navOf(tab: MainTab): NavController? = when (tab) {
        MainTab.Today     -> todayNav
        MainTab.Library   -> libraryNav
        MainTab.Report    -> reportNav
        MainTab.Classroom -> classroomNav
        MainTab.Mine      -> mineNav
    }

    fun selectTab(tab: MainTab) {
        selectedTab = tab
    }

    private fun runOnTab(tab: MainTab, block: (NavController) -> Unit) {
        // The tab is switched even when the navigation itself has to wait for attach.
        selectedTab = tab
        val nav = navOf(tab)
        if (nav != null) {
            block(nav)
        } else {
            // Only one action is held per tab, so a later request replaces an earlier one: calling
            // openTasks twice before attach runs the block once.
            pendingActions[tab] = block
        }
    }

    /** 报告 Tab → 错题本 */
    fun openWrongBook() {
        runOnTab(MainTab.Report) { nav ->
            nav.popToRoot(ReportRoute.Root.route)
            nav.navigate(ReportRoute.Wrong.route) { launchAsSingleTop() }
        }
    }

    /** 今日 Tab → TodayTasks */
    fun openTasks() {
        runOnTab(MainTab.Today) { nav ->
            nav.popToRoot(TodayRoute.Root.route)
            nav.navigate(TodayRoute.Tasks.route) { launchAsSingleTop() }
        }
    }

    /** 内容库 Tab → NewSet */
    fun openNewSet() {
        runOnTab(MainTab.Library) { nav ->
            nav.popToRoot(LibraryRoute.Root.route)
            nav.navigate(LibraryRoute.NewSet.route) { launchAsSingleTop() }
        }
    }
}
