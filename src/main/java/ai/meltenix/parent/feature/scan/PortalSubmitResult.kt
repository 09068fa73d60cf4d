package ai.meltenix.parent.feature.scan

import kotlinx.serialization.Serializable

/** POST /submit 的结果：`{success, error}`。 */
@Serializable
data class PortalSubmitResult(
    val success: Boolean = false,
    val error: String = "",
)
