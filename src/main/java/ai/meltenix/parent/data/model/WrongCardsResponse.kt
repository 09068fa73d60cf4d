/*
 * Holds a decoded total and item list, defaulting to zero and empty when fields are absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WrongCardsResponse(
    val total: Int = 0,
    val items: List<WrongCardItem> = emptyList(),
)
