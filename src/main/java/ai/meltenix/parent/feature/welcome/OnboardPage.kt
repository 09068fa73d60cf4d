/*
 * Immutable content for one onboarding page, held as three strings.
 */
package ai.meltenix.parent.feature.welcome

data class OnboardPage(val glyph: String, val title: String, val subtitle: String)
