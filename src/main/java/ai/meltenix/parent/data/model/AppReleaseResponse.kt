/*
 * Describes whether an app update exists and where to get it, decoded with kotlinx.serialization.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so JSON missing a key decodes to false or null instead of failing.
 */
@Serializable
data class AppReleaseResponse(
    val hasUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val versionName: String? = null,
    val changelog: String? = null,
    val mode: String? = null,
    val downloadUrl: String? = null,
    val size: Long? = null,
    val sha256: String? = null,
    val storeUrl: String? = null,
)
