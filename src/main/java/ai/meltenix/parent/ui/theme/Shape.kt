/*
 * Maps the MzRadius corner scale onto Material 3 shape slots, so components asking for small,
 * medium or large shapes get field, card or hero radii.
 */
package ai.meltenix.parent.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes

/**
 * extraSmall shares small's field radius and extraLarge shares large's hero radius; the pill
 * radius goes into no slot.
 */
val MozhiShapes =
    Shapes(
        extraSmall = RoundedCornerShape(MzRadius.field),
        small = RoundedCornerShape(MzRadius.field),
        medium = RoundedCornerShape(MzRadius.card),
        large = RoundedCornerShape(MzRadius.hero),
        extraLarge = RoundedCornerShape(MzRadius.hero),
    )
