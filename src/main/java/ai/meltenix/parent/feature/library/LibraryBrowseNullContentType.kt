package ai.meltenix.parent.feature.library

/** items() 默认的 contentType：一律返回 null。 */
internal object LibraryBrowseNullContentType : (Any?) -> Any? {
    /**
     * Returning null puts every item under the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
