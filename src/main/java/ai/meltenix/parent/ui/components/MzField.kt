package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.white
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** 「宣纸」输入框：四角微圆，极细墨色描边 */
fun Modifier.mzField(): Modifier = this
    .height(52.dp)
    .background(white, RoundedCornerShape(MzRadius.field))
    .border(1.dp, ink.copy(alpha = .12f), RoundedCornerShape(MzRadius.field))
    .padding(horizontal = 16.dp)
