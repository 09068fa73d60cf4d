/*
 * Serializable task list with a running count; missing keys decode as an empty list and zero.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TasksResponse(
    val tasks: List<StudyTask> = emptyList(),
    val runningCount: Int = 0,
)
