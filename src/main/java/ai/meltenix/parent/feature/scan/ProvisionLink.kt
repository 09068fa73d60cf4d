/*
 * Extracts the hotspot SSID from a provisioning link: the String overload parses the text and
 * hands off to the Uri overload, which applies every check.
 */
package ai.meltenix.parent.feature.scan

import android.net.Uri

/**
 * 配网链接解析器：链接形如 `portal.device.example/prov?ssid=墨知…`。
 * 合法 → 提取热点 SSID；不合法 → null。
 */
object ProvisionLink {
    private const val HOST = "portal.device.example"

    /** 从完整链接提取热点 SSID；不合法/非配网链接返回 null。 */
    fun ssid(from: String): String? {
        val uri = runCatching { Uri.parse(from) }.getOrNull() ?: return null
        return ssid(uri)
    }

    /** 从已解析的链接提取热点 SSID；不合法/非配网链接返回 null。 */
    fun ssid(uri: Uri): String? {
        if (uri.host != HOST) return null
        if (uri.path != "/prov") return null
        // A missing ssid parameter, or one without the required prefix, also yields null.
        return runCatching { uri.getQueryParameter("ssid") }.getOrNull()
            ?.takeIf { it.startsWith("墨知") }
    }
}
