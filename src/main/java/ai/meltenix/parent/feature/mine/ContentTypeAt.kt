package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Reward

/**
 * Maps a list index to the content type of the reward at that index.
 */
class ContentTypeAt(
    @JvmField val contentTypeAt: (Reward) -> Any?,
    @JvmField val items: List<Reward>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items, and a null result means no distinct content type.
     */
    override fun invoke(index: Int): Any? = contentTypeAt(items[index])
}
