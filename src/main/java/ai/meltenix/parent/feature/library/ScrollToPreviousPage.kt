package ai.meltenix.parent.feature.library

import androidx.compose.foundation.pager.PagerState

/**
 * Animates back one page; callers keep index above zero, as page minus one is not checked here.
 */
private suspend fun scrollToPreviousPage(pagerState: PagerState, index: Int) {
    pagerState.animateScrollToPage(index - 1)
}
