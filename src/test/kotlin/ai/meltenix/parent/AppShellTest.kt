package ai.meltenix.parent

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the app's start: first run through welcome and setup into the tabs. */
@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(compose)

    @Test
    fun newParentGoesFromOnboardingThroughSetupIntoEveryTab() {
        val phone = "13800000001"
        compose.onNodeWithText("跳过").performClick()
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.onNodeWithText("获取验证码").performClick()
        compose.waitForText("登录")
        compose.onNode(hasSetTextAction()).performTextInput(StandIns.backend.smsCodes.getValue(phone))
        compose.onNodeWithText("登录").performClick()
        compose.waitForText("同意并继续")
        compose.onNodeWithText("同意并继续").performClick()

        compose.waitForText("孩子的档案")
        compose.onNode(hasSetTextAction()).performTextInput("小墨")
        compose.onNodeWithText("下一步").performClick()
        compose.waitForText("学习内容")
        compose.onNodeWithText("下一步").performClick()
        compose.waitForText("稍后绑定")
        compose.onNodeWithText("稍后绑定").performClick()
        compose.waitForText("准备就绪")
        compose.onNodeWithText("进入墨知").performClick()

        compose.waitForText("今日")
        compose.waitForText("小墨", substring = true)
        // Tab label and screen header differ only for the classroom tab.
        for ((tab, header) in listOf("内容库" to "内容库", "报告" to "报告", "课堂" to "家庭课堂", "我的" to "我的")) {
            // A header can carry the same text as its tab, so only the clickable node is tapped.
            compose.onNode(hasText(tab) and hasClickAction()).performClick()
            compose.waitForText(header)
        }
    }
}

/** A parent who finished setup before starts on the tabs. */
@RunWith(RobolectricTestRunner::class)
class ReturningParentTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { context ->
        TokenStore(context).save(signIn("13800000002"))
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(true)
    }).around(compose)

    @Test
    fun signedInParentStartsOnTheTabs() {
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        compose.waitForText("13800000002", substring = true)
    }
}

/** A token the server no longer accepts ends the session: back to welcome. */
@RunWith(RobolectricTestRunner::class)
class SessionExpiryTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { context ->
        TokenStore(context).save("expired-token")
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(true)
    }).around(compose)

    @Test
    fun expiredSessionReturnsToWelcome() {
        // Only the welcome screen has the skip button, so seeing it shows the session was dropped.
        compose.waitForText("跳过")
    }
}
