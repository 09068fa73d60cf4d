package ai.meltenix.parent.ui.nav

/**
 * 今日（Today）子图路由。
 *   Root  → 今日列表页
 *   Tasks → 每日任务子页
 */
sealed class TodayRoute(val route: String) {
    /**
     * The today/ prefix keeps these routes distinct from report/ ones.
     */
    data object Root : TodayRoute("today/root")
    data object Tasks : TodayRoute("today/tasks")
}
