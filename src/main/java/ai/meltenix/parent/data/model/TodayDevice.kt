/*
 * Serializable device status whose fields all have defaults, so missing keys decode as unbound,
 * offline and null.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class TodayDevice(
    val bound: Boolean = false,
    val online: Boolean = false,
    val battery: Int? = null,
    val nextSyncAt: String? = null,
)
