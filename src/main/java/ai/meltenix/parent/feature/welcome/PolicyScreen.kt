/*
 * Shows either the fixed terms of service or the children's privacy policy as one scrollable page
 * under a top bar whose back action calls onBack. Two private PolicyDoc values each hold a title,
 * an update line and an ordered list of sections. PolicyScreen chooses one by PolicyDocType, then
 * renders the update line followed by each section's heading and body. The only state is the
 * scroll position.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Built once when the file loads and never changed. The list order is the order shown on screen,
 * and body strings are joined with + only to keep source lines short.
 */
private val termsDoc = PolicyDoc(
    title = "服务条款",
    updated = "更新日期：2026 年 6 月",
    sections = listOf(
        PolicySection("一、服务说明",
            "墨知（Mozhi）是一款面向家庭的儿童学习陪伴服务，由家长端 App 与儿童墨水屏设备组成。" +
                "家长可创建孩子档案、管理学习卡片集、查看学习报告，并将学习任务同步到绑定的墨水屏设备。"),
        PolicySection("二、账号与注册",
            "账号须由年满 18 周岁的家长以本人手机号实名注册。孩子档案由家长创建并管理，孩子本人不直接持有账号。" +
                "家长应妥善保管验证码与登录凭证，因主动泄露造成的损失由用户自行承担。"),
        PolicySection("三、用户内容",
            "你通过「内容库」创建或导入的卡片内容归你所有。选择「公开」可见范围即表示你授权墨知将该卡片集展示给其他家庭使用。" +
                "你保证上传内容不侵犯任何第三方权利，且适合儿童学习场景。"),
        PolicySection("四、行为规范",
            "不得利用本服务上传违法、有害或不适合未成年人的内容；不得对服务进行逆向工程、恶意爬取或干扰正常运行。" +
                "违反规范的账号，墨知有权暂停或终止服务。"),
        PolicySection("五、服务变更与终止",
            "墨知可能对功能进行升级、调整或下线，重大变更将提前通知。你可随时在「我的 → 儿童隐私与数据」中导出全部数据或删除账号。"),
        PolicySection("六、免责声明",
            "学习数据与报告仅供家庭教育参考，不构成任何教育评估结论。因不可抗力或第三方原因导致的服务中断，墨知不承担由此产生的间接损失。"),
        PolicySection("七、联系我们",
            "对本条款有任何疑问，可通过应用内「关于墨知」页面或 help.example 与我们联系。"),
    ),
)

/**
 * Within a body, the \n breaks, as in section two, start new lines inside the same Text rather
 * than creating new sections.
 */
private val privacyDoc = PolicyDoc(
    title = "儿童隐私政策",
    updated = "更新日期：2026 年 6 月",
    sections = listOf(
        PolicySection("一、我们的承诺",
            "墨知遵循《未成年人保护法》《个人信息保护法》及 COPPA，以「最少必要」原则收集数据：" +
                "孩子端无社交、无广告、无内购；不采集位置与通讯录；AI 内容经儿童安全分类器过滤后才进入孩子设备。"),
        PolicySection("二、收集哪些信息",
            "家长账号：手机号（用于登录与找回）。\n" +
                "孩子档案：昵称、头像、年级、教材偏好——均由家长填写，不要求真实姓名。\n" +
                "学习数据：学习进度、答题对错、用时与连续天数，仅用于生成学习报告与错题本。\n" +
                "设备信息：墨水屏设备码、电量、固件版本，用于绑定与同步。"),
        PolicySection("三、麦克风与摄像头",
            "麦克风仅在孩子进行跟读练习时临时启用，语音用于即时评测后即焚，不留存原始音频。" +
                "家长端摄像头仅用于扫码绑定设备与「妙笔」拍照识别，照片仅用于本次识别。"),
        PolicySection("四、信息如何使用",
            "学习数据仅用于：① 生成今日进度与周报；② 计算复习排程（SRS）；③ 同步任务到绑定设备。" +
                "我们不向任何第三方出售或共享儿童个人信息，不进行广告画像。"),
        PolicySection("五、家长的控制权",
            "你可随时在「我的 → 儿童隐私与数据」中：一键导出全部数据（JSON），或永久删除家庭全部数据（孩子档案、学习记录、设备绑定）。" +
                "删除操作不可恢复，我们将在 15 个工作日内完成服务器端清除。"),
        PolicySection("六、数据安全",
            "数据传输全程加密，存储于境内服务器。我们采用访问控制与脱敏审计，仅限必要人员在必要范围内处理数据。"),
        PolicySection("七、政策更新与联系方式",
            "本政策更新时将在应用内显著位置提示。如有疑问或投诉，可通过 help.example 联系我们的儿童隐私保护专员。"),
    ),
)

@Composable
fun PolicyScreen(type: PolicyDocType, onBack: () -> Unit) {
    // Only Terms selects termsDoc, so every other PolicyDocType value, including any added later,
    // shows the privacy policy.
    val doc = if (type == PolicyDocType.Terms) termsDoc else privacyDoc

    // background comes before statusBarsPadding, so the screen colour extends behind the status
    // bar while the content starts below it.
    Column(
        Modifier
            .fillMaxSize()
            .background(screen)
            .statusBarsPadding(),
    ) {
        MzTopBar(doc.title, onBack = onBack)
        // verticalScroll is applied before padding, so the 24dp side and 16/40dp top and bottom
        // insets scroll along with the text.
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(top = 16.dp, bottom = 40.dp),
        ) {
            Text(doc.updated, color = stone, fontSize = 11.sp, modifier = Modifier.padding(bottom = 16.dp))
            // Sections are spaced only by each heading's 12dp top padding. For example, the first
            // heading sits 16 + 12 = 28dp below the update line.
            doc.sections.forEach { sec ->
                Text(sec.heading, fontSize = 15.sp, fontWeight = FontWeight.Bold, color = ink,
                    modifier = Modifier.padding(top = 12.dp, bottom = 6.dp))
                Text(sec.body, fontSize = 13.sp, color = stone, lineHeight = 20.sp)
            }
        }
    }
}
