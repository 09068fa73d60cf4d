/*
 * Defines the fixed theme shortcuts for the library. Each shortcut pairs an icon, a label and a
 * color with a LibraryBrowseTarget that describes which filtered list it leads to. The colors
 * alternate Vermilion and Ink by position in the list.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Vermilion
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Functions
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.SportsScore
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Label, icon and color are only for display; target alone carries the filters and heading applied
 * for this theme.
 */
data class LibraryTheme(
    val icon: ImageVector,
    val label: String,
    val color: Color,
    val target: LibraryBrowseTarget
) {
    companion object {
        /**
         * Each target sets one filter (sort, tag or subject) plus a heading; the last entry
         * leaves every filter unset to browse all categories. Subject keys here must match
         * LibrarySubject keys.
         */
        val entries = listOf(
            LibraryTheme(Icons.Filled.EmojiEvents, "提分宝典", Vermilion, LibraryBrowseTarget(sort = "hot", title = "提分宝典")),
            LibraryTheme(Icons.Filled.SportsScore, "中考冲刺", Ink, LibraryBrowseTarget(tag = "中考", title = "中考冲刺")),
            LibraryTheme(Icons.AutoMirrored.Filled.MenuBook, "语文必背", Vermilion, LibraryBrowseTarget(subject = "chinese", title = "语文必背")),
            LibraryTheme(Icons.Filled.Translate, "单词速记", Ink, LibraryBrowseTarget(subject = "english", title = "单词速记")),
            LibraryTheme(Icons.Filled.Functions, "公式定理", Vermilion, LibraryBrowseTarget(tag = "公式", title = "公式定理")),
            LibraryTheme(Icons.Filled.Warning, "易错易混", Ink, LibraryBrowseTarget(tag = "成语", title = "易错易混")),
            LibraryTheme(Icons.AutoMirrored.Filled.LibraryBooks, "名著课外", Vermilion, LibraryBrowseTarget(tag = "名著国学", title = "名著课外")),
            LibraryTheme(Icons.Filled.GridView, "全部分类", Ink, LibraryBrowseTarget())
        )
    }
}
