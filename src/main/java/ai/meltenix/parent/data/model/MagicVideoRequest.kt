/*
 * Serializable request carrying one required URL, which has no default value.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MagicVideoRequest(
    val url: String,
)
