package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.paper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp

/** 学科封面：学科色块 + 居中学科图标；未知学科取「综合」的图标与颜色。 */
@Composable
fun MzSubjectCover(subject: String?, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(MzRadius.field))
            .background(LibrarySubject.color(subject)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(LibrarySubject.icon(subject), contentDescription = null, modifier = Modifier.size(size / 2), tint = paper)
    }
}
