package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzGlyphAvatar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 我的页头卡：头像、家长名、手机号、会员副文；「编辑」改名。 */
@Composable
fun ProfileCard(name: String, phone: String?, memberLine: String, isMember: Boolean, onEdit: () -> Unit) {
    MzCard(style = MzCardStyle.Ink) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            MzGlyphAvatar(glyph = name.takeLast(1), size = 56.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(name, color = paper, fontSize = 22.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
                if (phone != null) Text(phone, color = paper.copy(alpha = 0.5f), fontSize = 12.sp)
            }
            Text("编辑", color = paper.copy(alpha = 0.7f), fontSize = 13.sp, modifier = Modifier.clickableNoRipple(onClick = onEdit))
        }
        // Members get a vermilion pill, free users a faint one.
        Text(
            memberLine,
            color = paper,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .padding(top = 16.dp)
                .clip(RoundedCornerShape(MzRadius.pill))
                .background(if (isMember) vermilion else paper.copy(alpha = 0.12f))
                .padding(horizontal = 12.dp, vertical = 5.dp),
        )
    }
}
