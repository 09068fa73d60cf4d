/*
 * Serializable quiz record: only id is required, and absent fields decode to null, or zero for
 * count.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class Quiz(
    val id: String,
    val childId: String? = null,
    val title: String? = null,
    val count: Int = 0,
    val status: String? = null,
    val correct: Int? = null,
    val createdAt: String? = null,
)
