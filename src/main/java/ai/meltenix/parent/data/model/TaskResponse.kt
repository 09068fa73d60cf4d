/*
 * Serializable wrapper holding exactly one StudyTask, which has no default, so it must be present
 * to decode.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TaskResponse(
    val task: StudyTask,
)
