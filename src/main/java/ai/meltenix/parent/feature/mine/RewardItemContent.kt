package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Reward
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * Content of one reward row: the reward can be redeemed once the child has at least its cost in points.
 */
class RewardItemContent(
    @JvmField val items: List<Reward>,
    @JvmField val vm: RewardsViewModel,
    @JvmField val view: View,
    @JvmField val ui: State<RewardsUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val reward = items[index]
        // Reading the state here lets each row recompose on a points change without rebuilding the
        // list.
        val childPoints = ui.value.childPoints
        // A reward costing exactly the child's points is redeemable; zero cost is always
        // redeemable.
        val canRedeem = childPoints >= reward.costPoints
        SwipeableRewardCard(
            reward = reward,
            canRedeem = canRedeem,
            onRemove = { vm.remove(reward) },
            onRedeem = { Haptic.light(view); vm.redeem(reward) },
        )
    }
}
