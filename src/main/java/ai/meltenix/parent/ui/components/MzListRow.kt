package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 列表行：图标、标题与可选副标题、右箭头；[tint] 同时给图标和标题上色。 */
@Composable
fun MzListRow(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    tint: Color = ink,
    onClick: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().clickableNoRipple(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(22.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = tint, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle != null) Text(subtitle, color = stone, fontSize = 12.sp)
        }
        Text("›", color = ink25, fontSize = 20.sp)
    }
}
