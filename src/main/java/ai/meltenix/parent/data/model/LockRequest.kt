/*
 * Serializable payload carrying a single locked flag, which has no default and must be supplied.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LockRequest(
    val locked: Boolean,
)
