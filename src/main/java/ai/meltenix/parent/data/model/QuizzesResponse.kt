package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** フラットリスト `{ quizzes: [...] }` */
@Serializable
data class QuizzesResponse(
    val quizzes: List<Quiz> = emptyList(),
)
