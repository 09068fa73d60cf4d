package ai.meltenix.parent.feature.scan

import java.util.Locale

/**
 * 设备码格式校验/提取。格式 MZ-XXXX-XXXX（大写字母或数字）。
 */
object ScanDeviceCode {
    // 串内提取子串（输入先规范化为大写）
    private val PATTERN = Regex("MZ-[A-Z0-9]{4}-[A-Z0-9]{4}")

    // 全码：MZ-XXXX-XXXX
    private val FULL_PATTERN = Regex("^MZ-[A-Z0-9]{4}-[A-Z0-9]{4}$")

    /**
     * 从串内提取设备码（输入先转大写），返回大写码，未命中返回 null。
     */
    fun extract(text: String): String? = PATTERN.find(text.uppercase(Locale.ROOT))?.value

    /**
     * 整串是否为设备码（区分大小写）。
     */
    fun isValid(text: String): Boolean = FULL_PATTERN.matches(text)
}
