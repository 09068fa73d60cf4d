package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.feature.welcome.asParent
import ai.meltenix.parent.feature.welcome.back
import ai.meltenix.parent.feature.welcome.childrenOf
import ai.meltenix.parent.feature.welcome.tap
import ai.meltenix.parent.signIn
import ai.meltenix.parent.waitForText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Setup-wizard jobs for a parent who just signed up (a phone of their own per test), on a phone-sized screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp")
class SetupJobsTest {
    /**
     * The companion counter gives suffixes 301, 302 and so on, one per test instance.
     */
    private val token = signIn("13915000" + (300 + ++count))
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { TokenStore(it).save(token) }).around(compose)

    /** From the kid step through the book step (profile created) to the bind step. */
    private fun toBindStep(nickname: String = "") {
        compose.waitForText("孩子的档案")
        if (nickname.isNotEmpty()) compose.onNode(hasSetTextAction()).performTextInput(nickname)
        compose.tap("下一步")
        compose.waitForText("学习内容")
        compose.tap("下一步")
        compose.waitForText("稍后绑定")
    }

    @Test
    fun kidProfileTakesAvatarGradeAndNicknameOrTheDefaultName() {
        compose.waitForText("孩子的档案")
        compose.tap("墨")
        compose.tap("五年级")
        toBindStep()
        val first = childrenOf(token).single()
        // The nickname was left empty, so the default name is stored, along with the tapped avatar
        // and grade 5.
        assertEquals(listOf("小宇", "墨", 5), listOf(first.name, first.avatar, first.grade))
        compose.back()
        // Going back twice returns to the kid step. Passing the book step again renames the same
        // child rather than adding a second one.
        compose.back()
        toBindStep("禾禾")
        assertEquals(listOf(first.id to "禾禾"), childrenOf(token).map { it.id to it.name })
    }

    @Test
    fun bookStepNeedsAFocusAndCreatesTheChildWithItsTasks() {
        compose.waitForText("孩子的档案")
        compose.tap("下一步")
        compose.waitForText("学习内容")
        compose.tap("北师大版")
        compose.tap("英语单词")
        // Turning off the preset word focus leaves no focus, so Next is disabled until another is
        // chosen.
        compose.onNodeWithText("下一步").assertIsNotEnabled()
        compose.tap("古诗文")
        compose.tap("数学口算")
        compose.tap("下一步")
        compose.waitForText("稍后绑定")
        val child = childrenOf(token).single()
        assertEquals(listOf("bnu", listOf("poetry", "math")), listOf(child.textbook, child.focus))
        // The raw task list must contain at least one set, showing tasks were created along with
        // the child.
        assertTrue(asParent(token, "GET", "children/${child.id}/tasks").contains("\"setId\""))
    }

    @Test
    fun bindStepOffersTheScannerOrLater() {
        toBindStep()
        compose.tap("立即扫码绑定")
        compose.waitForText("手动输入设备码")
        // Closing the scanner returns to the bind step, where skipping leads to the done step.
        compose.tap("✕")
        compose.tap("稍后绑定")
        compose.waitForText("准备就绪")
        compose.waitForText("稍后绑定")
    }

    @Test
    fun doneStepSumsUpAndEntersTheTabs() {
        toBindStep("小川")
        compose.tap("稍后绑定")
        compose.waitForText("小川 · 三年级")
        compose.waitForText("人教版")
        compose.tap("进入墨知")
        compose.waitForText("欢迎！小川 的学习之旅开始了")
        compose.waitForText("今日")
        // A new SessionStore on the activity reads the setup-done flag the done step saved.
        assertTrue(SessionStore(compose.activity, NetworkModule.provideJson()).getSetupDone())
    }

    companion object {
        private var count = 0
    }
}
