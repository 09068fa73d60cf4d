/*
 * Wraps a list of children for kotlinx serialization, and a missing children key decodes as an
 * empty list.
 */
package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ChildrenResponse(val children: List<Child> = emptyList())
