/*
 * Serializable body with one required name; having no default, decoding fails if name is absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class PatchMeRequest(
    val name: String,
)
