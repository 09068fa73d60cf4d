package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * An e-ink reader. Only deviceCode is required; an unbound reader has no id or child yet.
 */
@Serializable
data class Device(
    val id: String? = null,
    val deviceCode: String,
    val name: String? = null,
    val model: String? = null,
    val battery: Int? = null,
    val firmware: String? = null,
    val screen: String? = null,
    val online: Boolean = false,
    val bound: Boolean = false,
    val childId: String? = null,
    val screenTime: ScreenTime? = null,
)
