/*
 * Wraps a single phone string in a kotlinx-serializable request object.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SendCodeRequest(val phone: String)
