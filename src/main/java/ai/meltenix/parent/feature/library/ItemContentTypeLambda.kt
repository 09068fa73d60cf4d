package ai.meltenix.parent.feature.library

/**
 * Adapts a per-item content-type function to index-based lookup over items.
 */
internal class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}
