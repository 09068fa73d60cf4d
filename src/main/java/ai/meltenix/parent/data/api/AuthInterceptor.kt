package ai.meltenix.parent.data.api

import ai.meltenix.parent.data.TokenStore
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 在每个请求上注入 Authorization / Accept 头。
 *
 * - Authorization: Bearer <token>（token 为空时跳过）
 * - Accept: application/json
 *
 * 401 处理由 [ErrorInterceptor] 负责，本拦截器只负责注入。
 */
class AuthInterceptor @Inject constructor(
    private val tokenStore: TokenStore,
) : Interceptor {
    /**
     * This runs on the OkHttp thread, so currentToken must not suspend. A header replaces any
     * Accept or Authorization the caller set.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder: Request.Builder = original.newBuilder()
            .header("Accept", "application/json")

        val token = tokenStore.currentToken
        // A null or empty token sends the request unauthenticated instead of sending "Bearer "
        // with nothing after it.
        if (!token.isNullOrEmpty()) {
            builder.header("Authorization", "Bearer $token")
        }

        return chain.proceed(builder.build())
    }
}
