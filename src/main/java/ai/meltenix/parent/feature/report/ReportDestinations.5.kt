package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.model.HeatmapCell
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Heatmap card: title, a grid of cells (or an empty placeholder row), and a level legend.
@Composable
private fun ReportHeatmapCard(cells: List<HeatmapCell>) {
    MzCard {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("知识掌握热力", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // With no cells, one row of seven level-0 squares keeps the card's shape and matches
            // the 7-column grid width.
            if (cells.isEmpty()) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    repeat(7) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(3.dp))
                                .background(reportLevelColor(0))
                        )
                    }
                }
            } else {
                // The grid gets a fixed height of ceil(cells.size / 7) rows at 28dp each, so it
                // always has a bounded height inside the Column. For example, 10 cells make (10 +
                // 6) / 7 = 2 rows, which is 56dp.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(7),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(((cells.size + 6) / 7 * 28).dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Lazy grid keys must be unique, so two cells with the same id would fail at
                    // runtime. Keying by id also keeps each cell's identity when the list changes.
                    items(cells, key = { it.id }) { cell ->
                        Box(
                            modifier = Modifier
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(3.dp))
                                .background(reportLevelColor(cell.level))
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("生疏", color = stone, style = MaterialTheme.typography.labelSmall)
                // Equal-weight spacers on both sides keep the swatch row centered between the
                // labels.
                Spacer(Modifier.weight(1f))
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The legend swatches cover levels 0 to 3 in order, running between the two
                    // end labels.
                    repeat(4) { level ->
                        Box(
                            modifier = Modifier
                                .size(10.dp)
                                .clip(RoundedCornerShape(2.dp))
                                .background(reportLevelColor(level))
                        )
                    }
                }
                Spacer(Modifier.weight(1f))
                Text("牢固", color = stone, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}
