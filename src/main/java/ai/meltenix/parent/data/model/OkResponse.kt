/*
 * Wraps a single ok flag, which decodes as false when absent.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(val ok: Boolean = false)
