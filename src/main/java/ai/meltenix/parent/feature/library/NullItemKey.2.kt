package ai.meltenix.parent.feature.library

/**
 * Key function that returns null for every item.
 */
internal object NullItemKey : Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? {
    return null
  }
}
