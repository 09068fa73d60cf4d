/*
 * Supplies the display label, icon and color for each subject key from a fixed list of eight
 * subjects. The label, icon and color helpers all look up the key through find. When the key is
 * null or not in the list, each helper returns a fallback instead of null: the label 综合, a generic
 * books icon, or Stone.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Stone
import ai.meltenix.parent.ui.theme.Vermilion
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.LibraryBooks
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Functions
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.HistoryEdu
import androidx.compose.material.icons.filled.Science
import androidx.compose.material.icons.filled.Translate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class LibrarySubject(val key: String, val label: String, val icon: ImageVector, val color: Color) {
    companion object {
        val all = listOf(
            LibrarySubject("chinese", "语文", Icons.AutoMirrored.Filled.MenuBook, Vermilion),
            LibrarySubject("math", "数学", Icons.Filled.Functions, Ink),
            LibrarySubject("english", "英语", Icons.Filled.Translate, Vermilion),
            LibrarySubject("physics", "物理", Icons.Filled.Bolt, Ink),
            LibrarySubject("chemistry", "化学", Icons.Filled.Science, Vermilion),
            LibrarySubject("history", "历史", Icons.Filled.History, Ink),
            LibrarySubject("politics", "政治", Icons.Filled.AccountBalance, Vermilion),
            LibrarySubject("classics", "课外", Icons.Filled.HistoryEdu, Ink)
        )

        /**
         * Scans the list for an exact, case-sensitive key match and returns the first hit. A null
         * key never matches, because every listed key is non-null, so it returns null.
         */
        fun find(key: String?): LibrarySubject? = all.find { it.key == key }
        /**
         * For example, label("math") gives 数学, while label(null) or label("art") gives 综合.
         */
        fun label(key: String?): String = find(key)?.label ?: "综合"
        fun icon(key: String?): ImageVector = find(key)?.icon ?: Icons.AutoMirrored.Filled.LibraryBooks
        fun color(key: String?): Color = find(key)?.color ?: Stone
    }
}
