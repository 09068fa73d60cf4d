package ai.meltenix.parent.feature.mine

// Default content type of a list item: none.
object DefaultContentType : (Any) -> Any? {
    /**
     * Returning null puts every item under one shared content type.
     */
    override fun invoke(any: Any): Any? = null
}
