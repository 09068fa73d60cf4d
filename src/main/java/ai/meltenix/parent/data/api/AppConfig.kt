package ai.meltenix.parent.data.api

/**
 * 单一编译期基址。
 *
 * [absoluteURL] 把相对路径解析为绝对 URL：
 *   - 已是 `http://` / `https://` → 原样返回；
 *   - 以 `/` 开头 → 去掉一个前导 `/` 再拼 baseURL 末尾 `/`；
 *   - 空 → null。
 */
object AppConfig {
    /** APP 版本号。 */
    const val APP_VERSION = "1.0.1"

    const val BASE_URL_PROPERTY = "mozhi.baseUrl"

    /** 基址（保证以 `/` 结尾）；系统属性 [BASE_URL_PROPERTY] 可把它指向别处（如本机的替身服务）。 */
    val baseURL: String get() {
        val raw = System.getProperty(BASE_URL_PROPERTY) ?: "https://api.service.example/"
        return if (raw.endsWith("/")) raw else "$raw/"
    }

    /**
     * 相对路径解析为绝对 URL。
     *
     * 注意：对**已是 absolute** 的 url（如 `https://example.com/avatar.png`）
     * **原样返回**。
     */
    fun absoluteURL(path: String?): String? {
        if (path.isNullOrEmpty()) return null
        val isAbsolute = path.startsWith("http://") || path.startsWith("https://")
        if (isAbsolute) return path
        // Only one leading slash is removed: "/a.png" becomes baseURL + "a.png", while "//a.png"
        // keeps one slash.
        val stripped = if (path.startsWith("/")) path.substring(1) else path
        return baseURL + stripped
    }
}
