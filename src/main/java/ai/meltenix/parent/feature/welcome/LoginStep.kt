/*
 * The two stages of login; LoginUiState starts at Phone.
 */
package ai.meltenix.parent.feature.welcome

enum class LoginStep { Phone, Code }
