package ai.meltenix.parent.feature.library

/**
 * Adapts a per-item key function to index-based lookup; the index must be within items.
 */
internal class ItemKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    return key.invoke(items.get(index))
  }
}
