package ai.meltenix.parent.feature.library

/**
 * Maps a grid index to the content type of items[index]; an index outside items throws.
 */
private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
