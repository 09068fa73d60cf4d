/*
 * Defines the one exception type for the network chain: a stable code, a user-facing message and
 * an optional HTTP status. The factories build errors that have no server response, so their
 * status stays 0.
 */
package ai.meltenix.parent.data.api

import java.io.IOException

/**
 * 业务错误。
 *
 * code 为稳定业务码（见 [CODE_NETWORK] 等），UI 层只读 [message] 展示给用户。
 */
class ApiError(
    val code: String,
    override val message: String,
    val httpStatus: Int = 0,
) : IOException(message) {

    companion object {
        /** 网络层失败 */
        const val CODE_NETWORK = "NETWORK"
        /** 解码失败 */
        const val CODE_DECODE = "DECODE"
        /** 服务器内部异常 */
        const val CODE_INTERNAL = "INTERNAL"

        fun network() = ApiError(
            CODE_NETWORK,
            "网络连接失败，请检查网络后重试",
        )

        fun decode() = ApiError(
            CODE_DECODE,
            "数据解析失败，请稍后重试",
        )

        fun internal() = ApiError(
            CODE_INTERNAL,
            "服务器响应异常",
        )
    }
}
