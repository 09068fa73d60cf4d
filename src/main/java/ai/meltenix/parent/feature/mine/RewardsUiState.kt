package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Reward

/**
 * UI state of the rewards screen.
 */
data class RewardsUiState(
    val loading: Boolean = true,
    val refreshing: Boolean = false,
    val rewards: List<Reward> = emptyList(),
    val childId: String? = null,
    val childPoints: Int = 0,
)
