/*
 * Provides the full-size screen root: a top-start Column that paints the theme's screen color and
 * pads for the status bar unless told not to. Callers' content runs in its ColumnScope.
 */
package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.screen
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * 顶层容器：统一铺底色 + 状态栏避让。
 * [noStatusBarPadding] 为 true 时不做状态栏避让；[title] 目前未使用。
 */
@Composable
fun MzScreen(
    modifier: Modifier = Modifier,
    title: String? = null,
    noStatusBarPadding: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The background comes before the inset padding, so the screen color also fills the area
    // behind the status bar.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(screen)
            .then(if (noStatusBarPadding) Modifier else Modifier.statusBarsPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}
