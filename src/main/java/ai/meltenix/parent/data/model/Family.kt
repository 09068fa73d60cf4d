/*
 * Serializable family record with a required id and optional name.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Decoding input without a name yields null.
 */
@Serializable
data class Family(
    val id: String,
    val name: String? = null
)
