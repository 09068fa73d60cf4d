package ai.meltenix.parent.ui.theme

import androidx.compose.ui.unit.dp

/** 圆角语言:Hero / 卡片 / 按钮 / 输入 / 胶囊。 */
object MzRadius {
    val hero = 28.dp
    val card = 24.dp
    val button = 16.dp
    val field = 12.dp
    /**
     * 1000.dp is larger than any component's half height, so the corners clamp and give a full
     * capsule.
     */
    val pill = 1000.dp
}
