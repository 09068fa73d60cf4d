package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 胶囊标签：选中为墨底纸字，未选为白底描边。 */
@Composable
fun MzPill(text: String, selected: Boolean, onClick: () -> Unit) {
    val view = LocalView.current
    val shape = RoundedCornerShape(MzRadius.pill)
    Text(
        text,
        modifier = Modifier
            .clip(shape)
            .background(if (selected) ink else white)
            .border(1.dp, if (selected) ink else inkBorder, shape)
            .clickableNoRipple { Haptic.light(view); onClick() }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        color = if (selected) paper else ink,
        fontSize = 14.sp,
        fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
    )
}
