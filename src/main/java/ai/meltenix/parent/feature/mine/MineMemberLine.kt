/*
 * Builds the profile subtitle from the member tier, adding the expiry year and month, in the
 * device's time zone, when the expiry parses.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.util.MzText
import java.time.ZoneId

// 会员副文:免费用户 / 家庭计划会员 / 会员,有到期时间时追加 · 至 年.月
fun mineMemberLine(tier: String?, expiresAt: String?): String {
    val label = when {
        tier == "family" -> "家庭计划会员"
        // Any other non-null tier gets the generic member label.
        tier != null -> "会员"
        else -> "免费用户"
    }
    val exp = MzText.parseISO(expiresAt)
    return if (exp != null) {
        val z = exp.atZone(ZoneId.systemDefault())
        "$label · 至 ${String.format("%04d.%02d", z.year, z.monthValue)}"
    } else label
}
