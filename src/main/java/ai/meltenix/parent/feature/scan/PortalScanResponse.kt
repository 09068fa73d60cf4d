package ai.meltenix.parent.feature.scan

import kotlinx.serialization.Serializable

/** GET /scan 的结果：`{aps: [...]}`。 */
@Serializable
data class PortalScanResponse(
    val aps: List<PortalAp>,
)
