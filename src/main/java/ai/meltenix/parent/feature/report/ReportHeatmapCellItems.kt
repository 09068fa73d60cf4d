/*
 * Draws one heatmap grid item: the grid passes an index, and the cell at that index becomes a
 * small square tinted by reportLevelColor of its level.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** 热力图单格内容:按等级上色的圆角小方格。 */
internal class ReportHeatmapCellItems(
    private val items: List<HeatmapCell>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // An index outside items throws IndexOutOfBoundsException, so nothing is drawn for it.
        val cell = items[index]
        // aspectRatio(1f) sets the height to the width the grid column gives, so every cell is
        // square.
        Box(
            modifier = Modifier
                .aspectRatio(1f)
                .clip(RoundedCornerShape(3.dp))
                .background(reportLevelColor(cell.level)),
        )
    }
}
