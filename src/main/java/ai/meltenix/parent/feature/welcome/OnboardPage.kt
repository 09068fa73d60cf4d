package ai.meltenix.parent.feature.welcome

/**
 * One onboarding slide: artwork, title and subtitle text.
 */
private data class OnboardPage(val art: String, val title: String, val sub: String)
