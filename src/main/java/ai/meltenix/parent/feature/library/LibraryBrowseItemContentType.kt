package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary

internal class LibraryBrowseItemContentType(val contentType: (CardSetSummary) -> Any?, val items: List<CardSetSummary>) : (Int) -> Any? {
    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
