package ai.meltenix.parent.feature.mine

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Content of the single list item at the top of the rewards list: the child's points card.
 */
internal class PointsCardItem(
    private val ui: State<RewardsUiState>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        // Reads the state inside composition, so the card recomposes when the points change while
        // the item itself stays the same instance.
        PointsCard(childPoints = ui.value.childPoints)
    }
}
