/*
 * Chooses which policy document to show; the names are used as route segments.
 */
package ai.meltenix.parent.feature.welcome

enum class PolicyDocType { Terms, Privacy }
