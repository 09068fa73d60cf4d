/*
 * Serializable heatmap cell keyed by card; a missing label stays null and level becomes 0.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class HeatmapCell(
    val cardId: String,
    val label: String? = null,
    val level: Int = 0,
) {
    /** `cardId` 的别名 */
    val id: String get() = cardId
}
