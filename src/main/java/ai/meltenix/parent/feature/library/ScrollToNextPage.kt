package ai.meltenix.parent.feature.library

import androidx.compose.foundation.pager.PagerState

/**
 * Animates forward one page; the index plus one is not checked against the page count here.
 */
private suspend fun scrollToNextPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index + 1)
}
