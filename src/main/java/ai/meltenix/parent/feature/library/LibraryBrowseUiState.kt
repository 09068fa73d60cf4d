/*
 * Holds one immutable snapshot of browse state: loading and refreshing flags, fetched card-set
 * summaries with their total, and the chosen filters, sort and query.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary

/**
 * Stage row visible only when K12 segment is selected.
 */
data class LibraryBrowseUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val sets: List<CardSetSummary> = emptyList(),
    val total: Int = 0,
    val selectedSegment: String? = null,
    val selectedSubject: String? = null,
    val selectedStage: String? = null,
    val sort: String = "hot",
    val query: String = "",
) {
    /**
     * The check is an exact, case-sensitive match on lowercase "k12", so a null segment or any
     * other casing leaves the stage row hidden.
     */
    val showsStageRow: Boolean get() = selectedSegment == "k12"
}
