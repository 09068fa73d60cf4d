/*
 * Renders the bodies of the classroom bottom sheets: a quiz detail with numbered per-question
 * rows, a family invite card with share and copy actions, and a member detail with role and online
 * rows. It also provides a shared circular initial avatar and a 1dp divider. Callers pass data
 * that is already loaded, and the quiz content only switches between a spinner, an empty message
 * and the item list. Formatted strings come from package helpers such as classroomQuizSubtitle and
 * classroomInviteExpireLine. Sharing is handed back to the caller through onShare, while copying
 * writes straight to the clipboard and shows a toast.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.data.model.QuizItem
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 首字母圆形头像。 */
@Composable
fun ClassroomAvatar(text: String, bg: Color, fg: Color, size: Dp = 36.dp) {
    // Clip comes before background, so the fill is drawn inside the circle; swapping the two would
    // paint a square behind the clip.
    Box(
        modifier = Modifier.size(size).clip(CircleShape).background(bg),
        contentAlignment = Alignment.Center,
    ) {
        // Font size scales with the diameter: the default 36dp gives 36 × 0.37 ≈ 13.3sp, and 48dp
        // gives about 17.8sp.
        Text(
            text = text,
            color = fg,
            fontSize = (size.value * 0.37f).sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** 抽测详情 sheet 内容。 */
@Composable
fun ClassroomQuizDetailContent(quiz: Quiz, items: List<QuizItem>, loading: Boolean) {
    // Padding is applied after verticalScroll, so it sits inside the scrolled content and scrolls
    // with it.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 4.dp, bottom = 32.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // A null title falls back to a generic heading, so the sheet always has a title line.
        Text(
            text = quiz.title ?: "抽测详情",
            color = ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        Text(classroomQuizSubtitle(quiz), color = stone, fontSize = 12.sp)
        // Loading is checked first, so any items passed in are hidden while loading is true;
        // otherwise rows are numbered from 1 (index 0 shows as "1.").
        when {
            loading -> Box(
                Modifier.fillMaxWidth().padding(vertical = 32.dp),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = stone) }
            items.isEmpty() -> Text(
                "暂无逐题数据",
                color = stone,
                fontSize = 13.sp,
                modifier = Modifier.fillMaxWidth().padding(vertical = 32.dp),
            )
            else -> items.forEachIndexed { i, item -> ClassroomQuizItemRow(i + 1, item) }
        }
    }
}

@Composable
private fun ClassroomQuizItemRow(index: Int, item: QuizItem) {
    // Only an explicit true counts as correct; a null result renders like a wrong answer, with the
    // vermilion × and the chosen option.
    val correct = item.correct == true
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(mist.copy(alpha = 0.5f))
                .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Weight 1f lets the text column take all remaining width, which keeps the 24dp result
        // badge pinned at the row's end.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("$index. ${item.front}", color = ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            // The answer line is omitted entirely when answerLine returns null, leaving only the
            // question text.
            answerLine(item, correct)?.let { Text(it, color = stone, fontSize = 11.sp) }
        }
        Box(
            Modifier.size(24.dp).clip(CircleShape).background(if (correct) ink else vermilion),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = if (correct) "√" else "×",
                color = paper,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/** 正确答案行；答错时追加所选选项，答案下标无效时返回 null。 */
private fun answerLine(item: QuizItem, correct: Boolean): String? {
    val answerIdx = item.answerIdx
    // Both a missing index and an out-of-range one yield null; for example, with 4 options an
    // answerIdx of 4 fails the indices check.
    if (answerIdx == null || answerIdx !in item.options.indices) return null
    var line = "正确：${item.options[answerIdx]}"
    if (!correct) {
        val chosenIdx = item.chosenIdx
        // The chosen option is added only for wrong answers with a valid index; for example,
        // answerIdx 1 and chosenIdx 3 produce the correct option followed by the chosen one.
        if (chosenIdx != null && chosenIdx in item.options.indices) line += " · 选了：${item.options[chosenIdx]}"
    }
    return line
}

/** 邀请家人 sheet 内容。 */
@Composable
fun ClassroomInviteContent(invite: ClassroomInvite, onShare: (String) -> Unit) {
    // The expiry line is computed once and reused both for display and for the share text, so the
    // two always match.
    val expire = classroomInviteExpireLine(invite.expiresAt)
    // The clipboard is read during composition because a CompositionLocal cannot be read inside
    // the onClick lambda.
    val clipboard = LocalClipboardManager.current
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "邀请家人",
            color = ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        Column(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(ink).padding(horizontal = 20.dp, vertical = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("邀请码", color = paper.copy(alpha = 0.5f), fontSize = 12.sp, letterSpacing = 2.sp)
            // The code is kept on one line at 38sp with wide letter spacing; if it is too long for
            // the card it is ellipsized rather than wrapped.
            Text(
                text = invite.code,
                color = paper,
                fontSize = 38.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                letterSpacing = 6.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When the helper returns null for expiresAt, no expiry text appears under the code.
            expire?.let { Text(it, color = paper.copy(alpha = 0.5f), fontSize = 12.sp) }
        }
        MzPrimaryButton(
            text = "分享邀请码",
            style = MzButtonStyle.Ink,
            onClick = { onShare(classroomInviteShareText(invite.code, expire)) },
        )
        MzPrimaryButton(
            text = "复制邀请码",
            style = MzButtonStyle.Mist,
            onClick = {
                clipboard.setText(AnnotatedString(invite.code))
                ToastCenter.show("已复制")
            },
        )
    }
}

/** 成员详情 sheet 内容。 */
@Composable
fun ClassroomMemberDetailContent(member: FamilyMember) {
    val name = member.name ?: "成员"
    // Owner status depends only on role equalling "owner"; any other role, including null, is
    // shown as an observer.
    val owner = member.role == "owner"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp)
                .padding(top = 4.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The avatar shows the first character of the name; a null name uses the fallback's
            // first character, but an empty name leaves the avatar blank.
            ClassroomAvatar(
                text = name.take(1),
                bg = if (owner) ink else mist,
                fg = if (owner) paper else ink,
                size = 48.dp,
            )
            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(name, color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                Text(classroomMemberRoleSub(member), color = stone, fontSize = 12.sp)
            }
        }
        // The role label gains a "you" marker when the member is the current user.
        ClassroomInfoRow("角色", (if (owner) "家长" else "观察者") + if (member.isMe) " · 你" else "")
        // The online row appears only for the current user and is always shown as online.
        if (member.isMe) ClassroomInfoRow("在线状态", online = true)
    }
}

@Composable
private fun ClassroomInfoRow(label: String, value: String? = null, online: Boolean? = null) {
    Row(
        modifier = Modifier.fillMaxWidth().heightIn(min = 44.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(label, color = stone, fontSize = 13.sp)
        // The weighted spacer pushes the value or status to the right edge, whatever the label's
        // length.
        Spacer(Modifier.weight(1f))
        if (online != null) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(
                    Modifier.size(6.dp).clip(CircleShape).background(if (online) ink else stone),
                )
                Text(if (online) "在线" else "离线", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        } else {
            Text(value ?: "—", color = ink, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
    }
}

/** 1dp inkBorder 分隔线。 */
@Composable
fun ClassroomDivider() {
    // The line spans the full parent width with a fixed 1dp height, filled with inkBorder.
    Box(Modifier.fillMaxWidth().height(1.dp).background(inkBorder))
}
