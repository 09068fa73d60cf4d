/*
 * Holds one study task for kotlinx.serialization; only id and title are required, and every other
 * field falls back to null, zero or false when missing.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding input without done or total yields 0 for both.
 */
@Serializable
data class StudyTask(
    val id: String,
    val childId: String? = null,
    val setId: String? = null,
    val title: String,
    val scheduleType: String? = null,
    val dailyCount: Int? = null,
    val weekday: Int? = null,
    val assessMode: String? = null,
    val scheduleLabel: String? = null,
    val done: Int = 0,
    val total: Int = 0,
    val status: String? = null,
    val isSystem: Boolean = false,
    val synced: Boolean? = null,
    val nextSyncAt: String? = null,
    val createdAt: String? = null,
)
