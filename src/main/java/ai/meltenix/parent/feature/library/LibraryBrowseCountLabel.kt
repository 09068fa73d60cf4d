/*
 * Shows the total count from the browse state as a small grey line above the list. The state is
 * passed in once, and each read at composition time picks up its current value.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 列表顶部的「共 N 个内容」计数行。 */
internal class LibraryBrowseCountLabel(private val uiState: State<LibraryBrowseUiState>) {

    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Reading the State through the delegate inside the composable makes this text recompose
        // whenever the state changes.
        val ui by uiState
        Text(
            text = "共 ${ui.total} 个内容",
            modifier = Modifier.padding(top = 4.dp, bottom = 4.dp),
            color = stone,
            fontSize = 12.sp,
        )
    }
}
