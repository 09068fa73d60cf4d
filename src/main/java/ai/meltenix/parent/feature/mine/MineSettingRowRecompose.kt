package ai.meltenix.parent.feature.mine

import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color

/** 以捕获的参数重新组合一次 [MineSettingRow]。 */
class MineSettingRowRecompose(
    val title: String,
    val titleColor: Color,
    val subtitle: String?,
    val subtitleColor: Color,
    val checked: Boolean,
    val enabled: Boolean,
    val trailingColor: Color,
    val valueColor: Color?,
    val onClick: (() -> Unit)?,
    val changedFlags: Int,
    val defaultFlags: Int,
) : Function2<Composer, Int, Unit> {
    /**
     * The incoming changed value is not used; the flags captured at construction are passed on, so
     * the rerun sees the same change and default state as the call that produced it.
     */
    override operator fun invoke(composer: Composer, changed: Int) {
        MineSettingRow(
            title = title,
            titleColor = titleColor,
            subtitle = subtitle,
            subtitleColor = subtitleColor,
            checked = checked,
            enabled = enabled,
            trailingColor = trailingColor,
            valueColor = valueColor,
            onClick = onClick,
            composer,
            changedFlags,
            defaultFlags,
        )
    }
}
