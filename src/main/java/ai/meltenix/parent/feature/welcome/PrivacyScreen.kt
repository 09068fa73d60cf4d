/*
 * Shows the parent-facing child-privacy consent screen: an icon badge, a heading and intro, four
 * promise lines, an agree button, and a link to the full policy. Each promise comes from the
 * file-level list built by bold() and is drawn by PromiseRow as a check mark next to partly bold
 * text. Taps are passed to the caller: the agree button plays a success haptic and then calls
 * onAgree, and the policy link calls onShowPolicy.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzScreen
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 儿童隐私确认屏。 */
@Composable
fun PrivacyScreen(onAgree: () -> Unit, onShowPolicy: () -> Unit) {
    // LocalView is read here during composition because composition locals cannot be read inside
    // the onClick lambda, which captures this view for the haptic.
    val view = LocalView.current
    MzScreen {
        Column(
            Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp)
                .padding(bottom = 16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Box(
                modifier = Modifier
                    .padding(top = 24.dp)
                    .size(48.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(ink),
                contentAlignment = Alignment.Center,
            ) {
                Text("守", color = paper, fontSize = 21.sp, fontFamily = FontFamily.Serif)
            }
            Text(
                "儿童隐私保护",
                fontSize = 26.sp, fontFamily = FontFamily.Serif, color = ink,
                modifier = Modifier.padding(top = 20.dp),
            )
            Text(
                "墨知遵循《未成年人保护法》《个人信息保护法》及 COPPA，向你承诺：",
                fontSize = 13.sp, color = stone, lineHeight = 18.sp,
                modifier = Modifier.padding(top = 8.dp),
            )
            Column(
                Modifier.padding(top = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                promises.forEach { promise ->
                    PromiseRow(promise)
                }
            }
            Spacer(Modifier.height(24.dp))
            // The weighted spacer takes all leftover height, which pins the button and link to the
            // bottom. The fixed 24dp spacer above it keeps a gap even when the content fills the
            // screen and the weighted spacer shrinks to zero.
            Spacer(Modifier.weight(1f))
            // The haptic fires before onAgree so the feedback comes from this view before the
            // caller reacts.
            MzPrimaryButton("同意并继续", style = MzButtonStyle.Ink, onClick = {
                Haptic.success(view); onAgree()
            })
            // The top padding comes before clickableNoRipple, so that 4dp gap cannot be tapped.
            // The vertical padding comes after it, so the tap area is the text plus 24dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp)
                    .clickableNoRipple(onClick = onShowPolicy)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text("查看完整政策", color = stone, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun PromiseRow(promise: AnnotatedString) {
    // Top alignment keeps the check mark beside the first line when a promise wraps onto several
    // lines.
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text("✓", color = vermilion, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // fillMaxWidth gives the text the rest of the row after the check mark, so long promises
        // wrap inside it.
        Text(
            text = promise,
            fontSize = 13.sp, color = ink, lineHeight = 18.sp,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Built once when the file is loaded. Only the last entry passes a suffix, so its bold phrase sits
 * in the middle of the sentence.
 */
private val promises = listOf(
    bold("账号由家长实名创建，孩子端", "无社交、无广告、无内购"),
    bold("不采集位置与通讯录，麦克风", "仅跟读时临时启用"),
    bold("学习数据仅用于报告生成，家长可", "一键导出 / 删除"),
    bold("AI 内容经", "儿童安全分类器", "过滤后才进入孩子设备"),
)

/**
 * Builds a string with prefix, strong and suffix in that order, and only strong is bold. For
 * example, bold("AI 内容经", "儿童安全分类器", "过滤后才进入孩子设备") makes just the classifier phrase bold.
 */
private fun bold(prefix: String, strong: String, suffix: String = "") = buildAnnotatedString {
    append(prefix)
    // withStyle pushes the bold span and pops it after the block, so the suffix appended next is
    // plain.
    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(strong) }
    if (suffix.isNotEmpty()) append(suffix)
}
