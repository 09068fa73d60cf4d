package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Reward

/**
 * Maps a list index to the key of the reward at that index.
 */
class KeyAt(
    @JvmField val key: (Reward) -> Any,
    @JvmField val items: List<Reward>,
) : (Int) -> Any {
    /**
     * Throws if the index is outside items; callers must pass the same list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
