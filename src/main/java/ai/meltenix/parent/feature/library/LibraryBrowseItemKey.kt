package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary

internal class LibraryBrowseItemKey(val key: (CardSetSummary) -> Any, val items: List<CardSetSummary>) : (Int) -> Any {
    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
