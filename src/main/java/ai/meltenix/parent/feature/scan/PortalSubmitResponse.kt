/*
 * Serializable submit result; missing keys decode as success false and a null error.
 */
package ai.meltenix.parent.feature.scan

import kotlinx.serialization.Serializable

@Serializable
internal data class PortalSubmitResponse(
    val success: Boolean = false,
    val error: String? = null,
)
