/*
 * Holds the library screen state and derives from it whether a search is active, whether the theme
 * grid shows, and the section heading.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary

data class LibraryUiState(
    val selectedTab: String = "recommend",
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val query: String = "",
    val sets: List<CardSetSummary> = emptyList()
) {
    /**
     * A whitespace-only query counts as not searching.
     */
    val searching: Boolean get() = query.trim().isNotEmpty()
    val showsThemeGrid: Boolean get() = selectedTab == "recommend" && !searching
    /**
     * Search takes priority over the tab. Any other tab value is treated as a subject key, so
     * "math" gives "数学 精选" and an unknown key gives "综合 精选".
     */
    val sectionLabel: String
        get() = when {
            searching -> "搜索结果"
            selectedTab == "recommend" -> "推荐主题"
            selectedTab == "mine" -> "我创建的"
            else -> "${LibrarySubject.label(selectedTab)} 精选"
        }
}
