/*
 * Serializable request naming a set and schedule type, with optional daily count and weekday that
 * default to null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateTaskRequest(
    val setId: String,
    val scheduleType: String,
    val dailyCount: Int? = null,
    val weekday: Int? = null,
)
