package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.Card

import kotlinx.coroutines.flow.FlowCollector

/**
 * Prefetches the neighbours of each emitted page index, the next page first, so a swipe either way
 * finds its image ready.
 */
internal class EinkPrefetchCollector(private val cards: List<Card>) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        prefetchFormula(cards, value + 1)
        prefetchFormula(cards, value - 1)
    }
}
