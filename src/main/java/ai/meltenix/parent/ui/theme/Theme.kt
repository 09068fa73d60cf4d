/*
 * Builds a fixed light Material 3 theme from the palette, the shape set and the typography, and
 * switches the system bar icons to dark. MozhiTheme wraps its content in MaterialTheme, so
 * composables inside it read their colors, shapes and text styles from here.
 */
package ai.meltenix.parent.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Only a light scheme exists; containers reuse Mist, Screen and White, secondary and error both
 * resolve to Vermilion with Paper on top, and the scrim is Ink at 0x66 alpha, about 40%.
 */
private val MozhiColorScheme =
    lightColorScheme(
        primary = Ink,
        onPrimary = Paper,
        primaryContainer = Mist,
        onPrimaryContainer = Ink,
        secondary = Vermilion,
        onSecondary = Paper,
        secondaryContainer = Vermilion,
        onSecondaryContainer = Paper,
        tertiary = Stone,
        onTertiary = Paper,
        tertiaryContainer = Mist,
        onTertiaryContainer = Ink,
        background = Screen,
        onBackground = Ink,
        surface = White,
        onSurface = Ink,
        surfaceVariant = Mist,
        onSurfaceVariant = Stone,
        surfaceContainer = White,
        surfaceContainerLow = Screen,
        surfaceContainerLowest = Screen,
        surfaceContainerHigh = Mist,
        surfaceContainerHighest = Mist,
        outline = Ink25,
        outlineVariant = InkBorder,
        error = Vermilion,
        onError = Paper,
        errorContainer = Vermilion,
        onErrorContainer = Paper,
        scrim = Color(0x661C1C1E),
    )

@Composable
fun MozhiTheme(content: @Composable () -> Unit) {
    // 默墨系统栏图标:亮背景用深色图标,避免在浅纸面上看不见。
    val view = LocalView.current
    // Skipped in preview tools, where there is no Activity window to change.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful recomposition, so the bar flags are applied again
        // every time MozhiTheme recomposes.
        SideEffect {
            // Requires the view's context to be an Activity; the cast throws otherwise.
            val window = (view.context as Activity).window
            val controller = WindowCompat.getInsetsController(window, view)
            // Setting light-appearance bars makes the system draw dark icons, which stay visible
            // on pale backgrounds.
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true
        }
    }
    MaterialTheme(
        colorScheme = MozhiColorScheme,
        shapes = MozhiShapes,
        typography = MozhiTypography,
        content = content,
    )
}
