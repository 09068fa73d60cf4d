/*
 * Serializable wrapper that needs its one quiz field, of type Quiz, present when decoded.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class QuizResponse(val quiz: Quiz)
