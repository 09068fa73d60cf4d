/*
 * Serializable keyed label whose count defaults to zero; id just returns key.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class LibraryCount(
    val key: String,
    val label: String,
    val count: Int = 0,
) {
    val id: String get() = key
}
