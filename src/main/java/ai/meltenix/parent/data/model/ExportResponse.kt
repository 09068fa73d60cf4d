/*
 * Serializable holder for one "url" string, which must be present when decoding.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ExportResponse(val url: String)
