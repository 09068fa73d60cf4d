/*
 * Turns transport failures and non-2xx responses into ApiError. On 401, or the specific
 * user-not-found 404, it clears the token and signals expiry before throwing.
 */
package ai.meltenix.parent.data.api

import ai.meltenix.parent.data.TokenStore
import java.io.IOException
import javax.inject.Inject
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 把 backend 错误包装 `{"error":{"code":"...","message":"..."}}` 转为 [ApiError]
 * 抛出；非 2xx 响应在此统一处理（鉴权失效触发全局登出）。
 *
 * 保留服务端 code / message 给 UI 展示，无法解析时落到通用提示。
 *
 * 401 / 用户不存在（404 + code=NOT_FOUND + message="用户不存在"）→
 * [TokenStore.clear] + [AuthEvents.notifyExpired]。
 */
class ErrorInterceptor @Inject constructor(
    private val tokenStore: TokenStore,
    private val json: Json,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // 把 IOException → ApiError.network() 包裹：业务链上所有失败一律为 ApiError。
        val response: Response
        try {
            response = chain.proceed(chain.request())
        } catch (e: ApiError) {
            throw e
        } catch (e: IOException) {
            throw ApiError.network()
        }

        if (response.isSuccessful) return response

        val status = response.code
        // The body is read once into text. A missing body becomes an empty string, which then
        // fails to decode.
        val raw = response.body?.string().orEmpty()
        // 读取完 body 后关闭响应，释放连接。
        response.close()

        // A body that is not JSON, or does not match, yields null. The error then falls back to
        // code HTTP_<status> and a generic message; for example, a 502 HTML page gives HTTP_502.
        val payload = runCatching { json.decodeFromString<ApiErrorPayload>(raw) }.getOrNull()
        val serverCode = payload?.error?.code
        val serverMsg = payload?.error?.message

        // 用户不存在（404）→ 与 401 同等处理：clear + 触发 sessionExpired。
        val isUserNotFound = status == 404 &&
            serverCode == "NOT_FOUND" &&
            serverMsg == "用户不存在"

        if (status == 401 || isUserNotFound) {
            tokenStore.clear()
            AuthEvents.notifyExpired()
        }

        throw ApiError(
            code = serverCode ?: "HTTP_${status}",
            message = serverMsg ?: "请求失败（$status），请稍后重试",
            httpStatus = status,
        )
    }
}
