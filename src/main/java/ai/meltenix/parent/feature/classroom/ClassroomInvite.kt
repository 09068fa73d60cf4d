/*
 * Pairs an invite code with an optional expiry string, null by default.
 */
package ai.meltenix.parent.feature.classroom

data class ClassroomInvite(val code: String, val expiresAt: String? = null)
