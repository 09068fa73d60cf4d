/*
 * Maps the backend error envelope; missing fields decode as null instead of failing.
 */
package ai.meltenix.parent.data.api

import kotlinx.serialization.Serializable

/**
 * backend 错误包装 `{"error":{"code":"...","message":"..."}}`。
 */
@Serializable
data class ApiErrorPayload(
    val error: Body? = null,
) {
    @Serializable
    data class Body(
        val code: String? = null,
        val message: String? = null,
    )
}
