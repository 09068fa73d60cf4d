package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.screen
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable

/** 一级页骨架：[MzPageHeader] 标题在上，内容拿到避开标题的内边距。 */
@Composable
fun MzScaffold(title: String, content: @Composable (PaddingValues) -> Unit) {
    Scaffold(
        topBar = { MzPageHeader(title) },
        containerColor = screen,
        contentWindowInsets = WindowInsets(0),
        content = content,
    )
}
