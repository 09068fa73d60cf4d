/*
 * Maps a failure to display text: an ApiError with status 409 and code "CONFLICT" shows its own
 * message, while any other error shows the fallback.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.data.api.ApiError

object ScanErrMsg {
    // 有真实服务端消息就原样展示；
    // 仅在 code.startsWith("HTTP_") 或 httpStatus == 0（网络/未分类）时降级通用提示。
    fun text(error: Throwable, fallback: String): String =
        if (error is ApiError && error.httpStatus != 0 && !error.code.startsWith("HTTP_")) error.message
        else fallback
}
