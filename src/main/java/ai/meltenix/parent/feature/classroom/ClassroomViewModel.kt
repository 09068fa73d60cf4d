package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.util.MzText
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private const val CACHE_KEY = "mz_classroomCache"

/** 成员角色副文案：owner = 主理人 / 你，其余 = 观察者 · 仅可查看。 */
fun classroomMemberRoleSub(member: FamilyMember): String = when (member.role) {
    "owner" -> if (member.isMe) "主理人 · 你" else "主理人"
    else -> "观察者 · 仅可查看"
}

/** 相对日期（今天 / 昨天 / N 天前），无法解析时为空串。 */
fun classroomRelativeDay(iso: String?): String {
    val instant = MzText.parseISO(iso) ?: return ""
    // Whole elapsed days, truncated: 47 hours gives 1, so 「昨天」. A future timestamp gives a
    // negative count, shown as 「今天」.
    val days = ((Instant.now().toEpochMilli() - instant.toEpochMilli()) / 86_400_000L).toInt()
    return when {
        days <= 0 -> "今天"
        days == 1 -> "昨天"
        else -> "$days 天前"
    }
}

/** 作业副标题：待完成 / 正确数。 */
fun classroomQuizSubtitle(quiz: Quiz): String {
    val day = classroomRelativeDay(quiz.createdAt)
    // Pending quizzes show no score; any other status falls through to the correct count.
    if (quiz.status == "pending") return if (day.isEmpty()) "待完成" else "$day · 待完成"
    // A null correct shows as 0, e.g. "0/10 正确".
    val rate = "${quiz.correct ?: 0}/${quiz.count} 正确"
    return if (day.isEmpty()) rate else "$day · $rate"
}

/** 邀请码过期提示，如「有效期至 07月16日 09:30」。 */
fun classroomInviteExpireLine(iso: String?): String? {
    val instant = MzText.parseISO(iso) ?: return null
    val formatter = DateTimeFormatter.ofPattern("MM月dd日 HH:mm")
    // Uses the device time zone, so the same instant can read differently across devices.
    return "有效期至 " + instant.atZone(ZoneId.systemDefault()).format(formatter)
}

/** 邀请文案：「邀请你加入墨知家庭课堂，邀请码：<code>（<validLine>），在 App「课堂 → 加入家庭」输入即可。」 */
fun classroomInviteShareText(code: String, validLine: String?): String {
    // With a null validLine the parentheses are omitted entirely.
    val tail = validLine?.let { "（$it）" } ?: ""
    return "邀请你加入墨知家庭课堂，邀请码：$code$tail，在 App「课堂 → 加入家庭」输入即可。"
}
