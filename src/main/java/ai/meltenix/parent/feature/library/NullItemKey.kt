package ai.meltenix.parent.feature.library

/**
 * Key function that always returns null, so items get no explicit key.
 */
private data object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
