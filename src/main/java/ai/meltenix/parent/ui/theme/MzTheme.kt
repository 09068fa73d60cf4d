package ai.meltenix.parent.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.FamilyRestroom
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** Theme tokens grouped as colors, dimensions and spacing; the values are those of Color.kt and MzRadius. */
object MzTheme {
    val colors = Colors()
    val dimensions = Dimensions()
    val spacing = Spacing()

    class Colors {
        val ink = Ink
        val stone = Stone
        val soft = Mist
        val danger = Vermilion
    }

    class Dimensions {
        val pagePadding = 20.dp
        val innerRadius = MzRadius.field
    }

    class Spacing {
        val s8 = 8.dp
        val s16 = 16.dp
        val s20 = 20.dp
    }
}

/** Named colours for lines and destructive actions. */
object Mz {
    object Color {
        val line = InkBorder
        val danger = Vermilion
    }
}

/** Row icons of the Mine tab. */
object MzIcons {
    val Family: ImageVector get() = Icons.Outlined.FamilyRestroom
    val Shield: ImageVector get() = Icons.Outlined.Shield
    val Logout: ImageVector get() = Icons.AutoMirrored.Outlined.Logout
}
