/*
 * Serializable quiz entry; every field except front defaults to empty or null when absent from
 * input.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class QuizItem(
    val front: String,
    val options: List<String> = emptyList(),
    val answerIdx: Int? = null,
    val chosenIdx: Int? = null,
    val correct: Boolean? = null,
)
