package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** 扁平列表 `{ quizzes: [...] }` */
@Serializable
data class QuizzesResponse(
    val quizzes: List<Quiz> = emptyList(),
)
