/*
 * Holds the task screen's state, starting in loading with no tasks; total is the list size.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.StudyTask

data class TasksUiState(
    val loading: Boolean = true,
    val tasks: List<StudyTask> = emptyList(),
    /** 运行中的会话数。 */
    val runningCount: Int = 0,
    val childName: String = "孩子",
) {
    val total: Int get() = tasks.size
}
