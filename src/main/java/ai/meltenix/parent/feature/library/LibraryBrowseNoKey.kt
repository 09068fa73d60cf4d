package ai.meltenix.parent.feature.library

/** items() 默认的 contentType：一律返回 null。 */
internal object LibraryBrowseNoKey : (Any?) -> Any? {
    /**
     * Returning null puts every item under the same content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
