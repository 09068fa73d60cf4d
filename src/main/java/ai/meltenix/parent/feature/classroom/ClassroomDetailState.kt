/*
 * Holds the state of one quiz's detail view together with its items.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.data.model.QuizItem

/**
 * By default it holds no items and loading is true.
 */
data class ClassroomDetailState(
    val quiz: Quiz,
    val items: List<QuizItem> = emptyList(),
    val loading: Boolean = true,
)
