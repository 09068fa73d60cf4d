/*
 * Defines the ARGB palette; InkBorder, Ink25 and Ink55 keep Ink's RGB with alpha lowered to about
 * 5%, 25% and 55%.
 */
package ai.meltenix.parent.ui.theme

import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF1C1C1E)
val Paper = Color(0xFFF7F6F2)
val Vermilion = Color(0xFFB5432A)
val Stone = Color(0xFF8A8780)
val Mist = Color(0xFFEFEDE8)
val Screen = Color(0xFFFAFAF8)
val White = Color(0xFFFFFFFF)
val InkBorder = Color(0x0D1C1C1E)
val Ink25 = Color(0x401C1C1E)
val Ink55 = Color(0x8C1C1C1E)
