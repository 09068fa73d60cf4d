package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary

internal class LibraryBrowseItemContentType(val contentType: (CardSetSummary) -> Any?, val items: List<CardSetSummary>) : (Int) -> Any? {
    /**
     * p must be a valid index into items, or the lookup throws.
     */
    override fun invoke(p: Int): Any? = contentType(items[p])
}
