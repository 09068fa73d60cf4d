package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Fields default to null; with explicitNulls off, unset fields are omitted from the body.
 */
@Serializable
data class PatchTaskRequest(
    val status: String? = null,
    val dailyCount: Int? = null,
    val weekday: Int? = null,
)
