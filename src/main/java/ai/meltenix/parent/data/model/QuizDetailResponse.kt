/*
 * Pairs a quiz with its items, which decode as an empty list when absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class QuizDetailResponse(
    val quiz: Quiz,
    val items: List<QuizItem> = emptyList(),
)
