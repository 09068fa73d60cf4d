package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 二级页顶栏：左返回、居中标题、右侧可选操作。 */
@Composable
fun MzTopBar(title: String, onBack: () -> Unit, trailing: (@Composable () -> Unit)? = null) {
    val view = LocalView.current
    Box(Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 8.dp)) {
        Box(
            Modifier.align(Alignment.CenterStart).size(44.dp).clickableNoRipple { Haptic.light(view); onBack() },
            contentAlignment = Alignment.Center,
        ) {
            Text("‹", color = ink, fontSize = 28.sp)
        }
        Text(
            title,
            modifier = Modifier.align(Alignment.Center).padding(horizontal = 52.dp),
            color = ink,
            fontSize = 17.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        if (trailing != null) {
            Box(Modifier.align(Alignment.CenterEnd)) { trailing() }
        }
    }
}
