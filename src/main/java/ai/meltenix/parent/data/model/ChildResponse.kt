package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** Response `{ child }` of creating or patching a child. */
@Serializable
data class ChildResponse(val child: Child)
