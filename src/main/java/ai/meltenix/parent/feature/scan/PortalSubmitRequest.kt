/*
 * Serializable SSID and password pair; neither field has a default, so both are required.
 */
package ai.meltenix.parent.feature.scan

import kotlinx.serialization.Serializable

@Serializable
internal data class PortalSubmitRequest(
    val ssid: String,
    val password: String,
)
