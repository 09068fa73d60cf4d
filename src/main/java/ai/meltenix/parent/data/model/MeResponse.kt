/*
 * Carries user, family, children and devices; absent lists decode as empty.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: User,
    val family: Family,
    val children: List<Child> = emptyList(),
    val devices: List<Device> = emptyList()
)
