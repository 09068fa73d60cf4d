package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/** Nothing in it is read; any JSON object decodes. */
@Serializable
data class SendCodeResponse(val ok: Boolean = true)
