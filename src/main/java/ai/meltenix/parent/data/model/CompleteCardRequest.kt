/*
 * Carries a card's front text as the single required serialized field.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CompleteCardRequest(val front: String)
