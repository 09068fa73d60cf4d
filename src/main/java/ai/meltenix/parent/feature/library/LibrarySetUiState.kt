/*
 * Immutable screen state for one card set: its summary, cards, optional study task, the child it
 * concerns, and flags for loading and in-progress actions.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.Card
import ai.meltenix.parent.data.model.CardSetSummary
import ai.meltenix.parent.data.model.StudyTask

/**
 * Defaults describe the state before data arrives: loading is true, set and schedule are null,
 * cards are empty, and childName holds a fixed placeholder.
 */
data class LibrarySetUiState(
    val loading: Boolean = true,
    val set: CardSetSummary? = null,
    val cards: List<Card> = emptyList(),
    val schedule: StudyTask? = null,
    val childName: String = "孩子",
    val childId: String? = null,
    val pushing: Boolean = false,
    val scheduling: Boolean = false,
    val deleted: Boolean = false
)
