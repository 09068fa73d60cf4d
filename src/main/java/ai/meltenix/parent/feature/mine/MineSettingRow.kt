package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.Mz
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * 我的页设置行：标题、右侧副文、可选 ✓ 标记与右箭头。
 * 有 [onClick] 才可点；[enabled] 只决定是否画右箭头，所以「退出登录」这类行无箭头也能点。
 */
@Composable
fun MineSettingRow(
    title: String,
    titleColor: Color = ink,
    subtitle: String? = null,
    subtitleColor: Color = stone,
    checked: Boolean = false,
    enabled: Boolean = true,
    trailingColor: Color = ink25,
    valueColor: Color? = null,
    onClick: (() -> Unit)? = null,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickableNoRipple(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, color = titleColor, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
        if (subtitle != null) Text(subtitle, color = subtitleColor, fontSize = 13.sp)
        if (checked) Text("✓", color = valueColor ?: subtitleColor, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        if (enabled) Text("›", color = trailingColor, fontSize = 20.sp)
    }
}

/** 设置行之间的细分隔线，左侧与行文字对齐。 */
@Composable
fun MineDividerLine() {
    HorizontalDivider(Modifier.padding(start = 16.dp), thickness = 0.5.dp, color = Mz.Color.line)
}

/** 设备行：已绑定台数；没有设备时不画箭头。 */
@Composable
fun DeviceRow(devices: List<Device>, onClick: () -> Unit) {
    MineSettingRow(
        title = "我的设备",
        subtitle = if (devices.isEmpty()) "未绑定" else "${devices.size} 台",
        enabled = devices.isNotEmpty(),
        onClick = onClick,
    )
}
