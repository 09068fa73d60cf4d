/*
 * Holds whether a child-creation submit is in progress, false by default.
 */
package ai.meltenix.parent.feature.today

data class AddChildUiState(val submitting: Boolean = false)
