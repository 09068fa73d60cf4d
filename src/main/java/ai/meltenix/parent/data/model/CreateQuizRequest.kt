/*
 * Serializable payload holding a single count field that has no default.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CreateQuizRequest(
    val count: Int
)
