/*
 * Carries a report's figures, decoded from serialized input, in one immutable data class.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so input that lacks a key still decodes, giving null, zero or an
 * empty list.
 */
@Serializable
data class ReportResponse(
    val period: String? = null,
    val curve: List<CurvePoint> = emptyList(),
    val avgMinutes: Int = 0,
    val minutesDeltaPct: Double = 0.0,
    val masteryRate: Double = 0.0,
    val heatmap: List<HeatmapCell> = emptyList(),
    val wrongTotal: Int = 0,
)
