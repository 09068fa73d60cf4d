package ai.meltenix.parent.ui.nav

/**
 * 学习报告子图路由。
 *   Root  → 学习报告首页
 *   Wrong → 错题本
 */
sealed class ReportRoute(val route: String) {
    /**
     * Route strings must stay unique across any graph that registers this subgraph.
     */
    data object Root : ReportRoute("report/root")
    data object Wrong : ReportRoute("report/wrong")
}
