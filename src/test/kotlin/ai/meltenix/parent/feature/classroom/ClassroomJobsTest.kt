/*
 * Drives the classroom tab of MainActivity with a parent who is already signed in. FreshApp runs
 * before the compose rule: it signs a parent in on the backend through FamilyOnBackend and stores
 * the token and the setup-done flag, so the app opens past setup. Each job then seeds the backend
 * over plain HTTP with children, readers, tasks, quizzes, invites and joins. A ReaderDeviceStub
 * plays the child's reader taking quizzes. Phones and device codes end in the test method's last
 * two digits, so each job works with its own accounts.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.feature.FamilyOnBackend
import ai.meltenix.parent.feature.scrollAndTap
import ai.meltenix.parent.feature.waitForShare
import ai.meltenix.parent.stubs.ReaderDeviceStub
import ai.meltenix.parent.visibleTexts
import ai.meltenix.parent.waitForText
import android.content.ClipboardManager
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.espresso.Espresso
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Jobs 46–51 from the app's start: classroom, quizzes a reader takes, invite and join by code, members. */
@RunWith(RobolectricTestRunner::class)
class ClassroomJobsTest {
    /**
     * TestName is the outermost rule, so methodName is already set when FreshApp's block calls
     * phone().
     */
    private val name = TestName()
    private lateinit var parent: FamilyOnBackend
    /**
     * Stays null until child() runs, and is stopped after each test.
     */
    private var reader: ReaderDeviceStub? = null
    private val compose = createAndroidComposeRule<MainActivity>()

    /** Phones 1391800NN01 (the app's parent) and NN02 (a second one), NN the job's number. */
    private fun phone(n: Int) = "1391800" + name.methodName.takeLast(2) + "0$n"

    /**
     * The chain runs in order: the name rule, then the seeding in FreshApp, then the compose rule,
     * which launches MainActivity only after the token and session are stored.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(name).around(FreshApp { context ->
        parent = FamilyOnBackend(phone(1))
        TokenStore(context).save(parent.token)
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(true)
    }).around(compose)

    @After
    fun stopReader() { reader?.stop() }

    /** 小墨 with an online reader, assigned the animal and colour cards (10 in all). */
    private fun child(family: FamilyOnBackend = parent, sets: List<String> = listOf("s-en-animals", "s-en-colors")): String {
        // For job47, takeLast(2) of "job47" is "47", which gives device code MZ-1805-0047, the
        // code that job47 later looks up in pendingQuizzes.
        val (id, r) = family.childWithReader("小墨", "MZ-1805-00" + name.methodName.takeLast(2), sets)
        reader = r
        return id
    }

    /** A second parent who joins [family] with its invite code. */
    private fun secondMember(family: FamilyOnBackend = parent) =
        FamilyOnBackend(phone(2)).apply { call("POST", "family/join", """{"inviteCode":"${family.inviteCode()}"}""") }

    private fun openClassroom(until: String) {
        // Only a clickable node with this text is tapped, so a non-clickable label with the same
        // text is not picked.
        compose.onNode(hasText("课堂") and hasClickAction()).performClick()
        compose.waitForText(until)
    }

    /**
     * onNode needs exactly one scrollable node, so the test fails if the screen has more than one
     * or none.
     */
    private fun pullToRefresh() = compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }

    @Test
    fun job46() {
        val id = child()
        secondMember()
        // Two quizzes are created. The first is taken with 2 wrong answers, giving 8/10, and the
        // second stays pending, so the list shows 第 2 次 and 第 1 次, both dated today.
        parent.call("POST", "children/$id/quizzes", """{"count":10}""")
        reader!!.takeQuizzes(wrong = 2)
        parent.call("POST", "children/$id/quizzes", """{"count":10}""")
        openClassroom("第 2 次抽测")
        // For job 46, phone(1) is 13918004601 and phone(2) is 13918004602, and the member list
        // shows their last four digits as 家长 4601 and 家长 4602.
        for (t in listOf("从小墨近期卡片中随机出 10 题", "小墨", "孩子 · 8 岁", "在线", "家长 4601", "主理人 · 你", "家长 4602",
            "观察者 · 仅可查看", "待完成", "第 1 次抽测", "8/10 正确")) compose.waitForText(t)
        // There are two nodes reading 今天, one for each quiz created today.
        assertEquals(2, compose.onAllNodesWithText("今天").fetchSemanticsNodes().size)
    }

    @Test
    fun job47() {
        // With no sets assigned, the first try finds no cards. After the animal and colour tasks
        // are added, the second try sends 10 questions.
        val id = child(sets = emptyList())
        openClassroom("暂无抽测记录")
        compose.scrollAndTap("立即开始抽测")
        compose.waitForText("还没有可抽测的卡片，先给孩子推送学习内容吧")
        for (set in listOf("s-en-animals", "s-en-colors")) {
            parent.call("POST", "children/$id/tasks", """{"setId":"$set","scheduleType":"daily","dailyCount":10}""")
        }
        compose.scrollAndTap("立即开始抽测")
        compose.waitForText("已向小墨的墨水屏发起抽测（10 题）")
        compose.waitForText("第 1 次抽测")
        compose.waitForText("待完成")
        // single() also checks that exactly one quiz is pending for this reader.
        assertEquals(10, StandIns.backend.pendingQuizzes("MZ-1805-0047").single().second.size)
    }

    @Test
    fun job48() {
        val id = child()
        parent.call("POST", "children/$id/quizzes", """{"count":10}""")
        openClassroom("待完成")
        // The reader answers after the screen has loaded, so only the pull to refresh shows the
        // result: 3 wrong out of 10 gives 7/10, with three × marks and seven √ marks in the
        // detail.
        reader!!.takeQuizzes(wrong = 3)
        pullToRefresh()
        compose.waitForText("7/10 正确")
        compose.scrollAndTap("第 1 次抽测")
        compose.waitForText("今天 · 7/10 正确")
        for (t in listOf("1. cat", "正确：猫 · 选了：", "3. rabbit", "正确：兔子", "10. orange")) compose.waitForText(t, substring = true)
        assertEquals(3, compose.onAllNodesWithText("×").fetchSemanticsNodes().size)
        assertEquals(7, compose.onAllNodesWithText("√").fetchSemanticsNodes().size)
    }

    @Test
    fun job49() {
        child()
        openClassroom("邀请家人")
        compose.scrollAndTap("邀请家人")
        compose.waitForText("有效期至 ", substring = true)
        // The code is the text that follows the 邀请码 label in visible order, and it must be six
        // characters from A–Z and 2–9.
        val code = compose.visibleTexts().let { it[it.indexOf("邀请码") + 1] }
        assertTrue(code, code.matches(Regex("[A-Z2-9]{6}")))
        compose.onNodeWithText("分享邀请码").performClick()
        val text = compose.waitForShare().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.startsWith("邀请你加入墨知家庭课堂，邀请码：$code（有效期至 "))
        compose.onNodeWithText("复制邀请码").performClick()
        compose.waitForText("已复制")
        // Copying must put exactly the code on screen into the clipboard's first item.
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)!!
        assertEquals(code, clipboard.primaryClip!!.getItemAt(0).text.toString())
        // The second parent joins with the code on screen; the first sees them after a refresh.
        FamilyOnBackend(phone(2)).call("POST", "family/join", """{"inviteCode":"$code"}""")
        // Back leaves the invite view before the refresh, so the new member can show up in the
        // list.
        Espresso.pressBack()
        pullToRefresh()
        compose.waitForText("家长 4902")
    }

    @Test
    fun job50() {
        // Here the family belongs to the second phone. The app's parent (5001) starts with no
        // quizzes and then joins that family. ZZZZZZ is rejected, while the real code entered in
        // lower case is accepted and joins 家庭 5002.
        val first = FamilyOnBackend(phone(2))
        child(first)
        openClassroom("家长 5001")
        compose.waitForText("暂无抽测记录")
        for ((code, toast) in listOf("ZZZZZZ" to "邀请码无效或已过期", first.inviteCode().lowercase() to "已加入 家庭 5002")) {
            compose.scrollAndTap("输入邀请码加入家庭")
            compose.waitForText("加入家庭")
            compose.onNode(hasSetTextAction()).performTextInput(code)
            compose.onNodeWithText("加入").performClick()
            compose.waitForText(toast)
        }
        compose.waitForText("家长 5002")
        // After joining, the app's parent sees the other family's child and reader, with both the
        // owner role and the viewer role listed.
        for (t in listOf("小墨", "在线", "主理人", "家长 5001", "观察者 · 仅可查看")) compose.waitForText(t)
    }

    @Test
    fun job51() {
        child()
        secondMember()
        openClassroom("家长 5102")
        // Opening one's own entry shows the role and the online status. Opening the second
        // member's entry shows 观察者 and no 在线状态 line.
        compose.scrollAndTap("家长 5101")
        compose.waitForText("在线状态")
        for (t in listOf("角色", "家长 · 你", "在线")) compose.waitForText(t)
        Espresso.pressBack()
        compose.scrollAndTap("家长 5102")
        compose.waitForText("观察者")
        assertTrue(compose.onAllNodesWithText("在线状态").fetchSemanticsNodes().isEmpty())
    }
}
