package ai.meltenix.parent.ui.nav

/**
 * 5 个 Tab：今日 / 内容库 / 报告 / 课堂 / 我的。
 * 每个 Tab 各有独立的 NavController 栈。
 */
enum class MainTab(val route: String, val title: String) {
    /**
     * route must stay unique across tabs; title is the label shown in the tab bar.
     */
    Today("tab_today", "今日"),
    Library("tab_library", "内容库"),
    Report("tab_report", "报告"),
    Classroom("tab_classroom", "课堂"),
    Mine("tab_mine", "我的"),
}
