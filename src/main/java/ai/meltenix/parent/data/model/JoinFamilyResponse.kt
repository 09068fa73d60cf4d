/*
 * Serializable wrapper around a single Family value, so Family needs its own serializer for this
 * class to compile.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class JoinFamilyResponse(
    val family: Family
)
