/*
 * Bundles six optional browse filters, each null by default, so callers set only the ones they
 * need.
 */
package ai.meltenix.parent.feature.library

data class LibraryBrowseTarget(
    val subject: String? = null,
    val stage: String? = null,
    val segment: String? = null,
    val tag: String? = null,
    val sort: String? = null,
    val title: String? = null,
)
