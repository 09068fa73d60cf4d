/*
 * Serializable per-date point of minutes, cards and correct rate, each defaulting to zero when
 * absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CurvePoint(
    val date: String,
    val minutes: Int = 0,
    val cards: Int = 0,
    val correctRate: Double = 0.0,
) {
    /**
     * The date doubles as the identifier, so points sharing a date share an id.
     */
    val id: String get() = date
}
