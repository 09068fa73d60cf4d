/*
 * Tests the welcome and login screens end to end in MainActivity against the backend reached
 * through StandIns. It also declares helpers that other tests reuse; UpdateJobsTest imports tap
 * from here. asParent calls the backend's app API with a bearer token and returns the raw body.
 * addChild, childrenOf and devicesOf build on it, and the last two decode with the app's Json.
 * Each test starts at the first screen, skips to the phone form and reads the SMS codes the
 * backend has recorded.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.model.ChildrenResponse
import ai.meltenix.parent.data.model.DevicesResponse
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.signIn
import ai.meltenix.parent.waitForText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Calls the backend stand-in as the parent holding [token]; returns the body. */
internal fun asParent(token: String, method: String, path: String, body: String? = null): String =
    OkHttpClient().newCall(
        Request.Builder().url(StandIns.backend.url + "app/v1/" + path).header("Authorization", "Bearer $token")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body!!.string() }

/**
 * Creates a child with a fixed avatar, grade 3, textbook and English words focus under the given
 * name.
 */
internal fun addChild(token: String, name: String) =
    asParent(token, "POST", "children", """{"name":"$name","avatar":"宇","grade":3,"textbook":"pep","focus":["english_words"]}""")

/**
 * Decodes the children list with the app's own Json settings.
 */
internal fun childrenOf(token: String) =
    NetworkModule.provideJson().decodeFromString(ChildrenResponse.serializer(), asParent(token, "GET", "children")).children

internal fun devicesOf(token: String) =
    NetworkModule.provideJson().decodeFromString(DevicesResponse.serializer(), asParent(token, "GET", "devices")).devices

/**
 * Without substring matching, onNodeWithText needs exactly one node with this text and fails
 * otherwise.
 */
internal fun ComposeTestRule.tap(text: String) = onNodeWithText(text).performClick()

/**
 * Scrolls the node into view before clicking, for controls below the visible area.
 */
internal fun ComposeTestRule.tapScrolled(text: String) = onNodeWithText(text).performScrollTo().performClick()

/**
 * Presses back on the UI thread through the activity's dispatcher.
 */
internal fun AndroidComposeTestRule<*, *>.back() = runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

/**
 * Welcome jobs from the app's start: SMS code, login, guest login, policies, privacy promises. On a
 * phone-sized screen: Robolectric's default 470dp height leaves the login footer off screen (sized
 * qualifiers freeze a TextField inside a dialog under Robolectric, so the reader tests keep the default).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class WelcomeJobsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp()).around(compose)

    /**
     * Skips to the phone form, enters the number and waits for the code step's login button.
     */
    private fun requestCode(phone: String) {
        compose.tap("跳过")
        compose.onNode(hasSetTextAction()).performTextInput(phone)
        compose.tap("获取验证码")
        compose.waitForText("登录")
    }

    @Test
    fun smsCodeNeedsElevenDigitsAndStartsTheResendCountdown() {
        compose.tap("跳过")
        compose.onNode(hasSetTextAction()).performTextInput("139-1500-020")
        // With ten digits the send button stays disabled.
        compose.onNodeWithText("获取验证码").assertIsNotEnabled()
        // The extra digit is added to the field, making the eleven digits the backend later
        // records.
        compose.onNode(hasSetTextAction()).performTextInput("1")
        compose.tap("获取验证码")
        compose.waitForText("重新发送（", substring = true)
        assertTrue(StandIns.backend.smsCodes.containsKey("13915000201"))
        compose.tap("‹ 重新输入手机号（13915000201）")
        // Back on the phone form, resend stays locked for the same number.
        compose.onNodeWithText("重新获取（", substring = true).assertIsNotEnabled()
    }

    @Test
    fun wrongCodeIsRefusedThenTheRightOneTakesAReturningParentToTheTabs() {
        val phone = "13915000202"
        // Gives this parent a child before login, so after login the tabs show that child.
        addChild(signIn(phone), "小禾")
        requestCode(phone)
        compose.onNode(hasSetTextAction()).performTextInput("000000")
        compose.tap("登录")
        // A wrong code shows the failure text and stays on the code form.
        compose.waitForText("登录失败，请检查验证码")
        compose.onNode(hasSetTextAction()).performTextClearance()
        // The right code is read from the backend's record for this number.
        compose.onNode(hasSetTextAction()).performTextInput(StandIns.backend.smsCodes.getValue(phone))
        compose.tap("登录")
        compose.waitForText("今日")
        compose.waitForText("小禾", substring = true)
    }

    @Test
    fun guestLoginShowsOnlyWhenTheServerOffersIt() {
        compose.tap("跳过")
        compose.waitForText("获取验证码")
        // Guest login is hidden until the backend offers it.
        assertEquals(0, compose.onAllNodes(hasText("游客登录（仅供审核）")).fetchSemanticsNodes().size)
        StandIns.backend.guestLogin = true
        // The finally block turns the flag off again so later tests on the shared backend see it
        // off.
        try {
            // Going back and skipping again shows the form anew with the flag now set.
            compose.back()
            compose.tap("跳过")
            compose.waitForText("游客登录（仅供审核）")
            compose.tap("游客登录（仅供审核）")
            compose.waitForText("同意并继续")
        } finally {
            StandIns.backend.guestLogin = false
        }
    }

    @Test
    fun termsAndPrivacyPolicyOpenFromTheLoginFooter() {
        compose.tap("跳过")
        compose.tap("服务条款")
        compose.waitForText("一、服务说明")
        // ‹ closes each policy page and returns to the login form.
        compose.tap("‹")
        compose.tap("儿童隐私政策")
        compose.waitForText("一、我们的承诺")
        compose.tap("‹")
        compose.waitForText("获取验证码")
    }

    @Test
    fun privacyPromisesLeadToTheFullPolicyAndAgreeingStartsSetup() {
        val phone = "13915000203"
        requestCode(phone)
        compose.onNode(hasSetTextAction()).performTextInput(StandIns.backend.smsCodes.getValue(phone))
        compose.tap("登录")
        // A parent without children is shown the privacy promises after login, before setup.
        compose.waitForText("无社交、无广告、无内购", substring = true)
        compose.tap("查看完整政策")
        compose.waitForText("三、麦克风与摄像头")
        compose.tap("‹")
        compose.tap("同意并继续")
        compose.waitForText("孩子的档案")
    }
}
