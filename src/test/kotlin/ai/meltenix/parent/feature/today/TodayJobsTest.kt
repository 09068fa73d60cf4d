/*
 * Drives the Today tab through MainActivity in Robolectric against a seeded family, and checks
 * both the screen and what the backend holds. The family handle gives tests a way to change what
 * the reader reports and to call the API directly through family.call. FreshApp is the outer rule
 * around the compose rule, so its setup finishes before the compose rule starts the activity, and
 * family is assigned only inside its callback. Each test first waits for a known text, which shows
 * the first load is done, then taps, swipes or types and asserts on visible texts.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.feature.StudyFamily
import ai.meltenix.parent.feature.tap
import ai.meltenix.parent.feature.waitForToast
import ai.meltenix.parent.visibleTexts
import ai.meltenix.parent.waitForText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Jobs 20-26 from the app's start: the Today tab and its task management, on what the reader reported. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TodayJobsTest {
    /**
     * Created here but only applied through the rule chain below, so the activity starts inside
     * FreshApp's setup.
     */
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * lateinit, so reading it before FreshApp's callback has assigned it throws.
     */
    private lateinit var family: StudyFamily

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { family = StudyFamily(it) }).around(compose)

    private fun texts() = compose.visibleTexts()

    @Test
    fun todaysLearningShowsWhatTheReaderReported() {
        // Waiting on the duration line ensures the first load has finished before the texts are
        // read.
        compose.waitForText("用时 12 分钟 · 🔥 连续 1 天")
        val shown = texts()
        // Each entry must equal a whole visible text, so the leading space in " / 20 张" is part of
        // what must match.
        for (t in listOf("小墨 · 三年级", "5", " / 20 张", "25", "持续易错 · 2", "cat", "cut", "dog", "错 1 次", "✓ 已同步到设备")) {
            assertTrue(t, t in shown)
        }
        // Another session on the reader, then pull to refresh.
        family.reader.study(cards = 3, wrong = 1, minutes = 8)
        // Matching a scrollable node by a descendant text picks the Today screen's scroll
        // container; swipeDown on it starts the refresh.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("今日学习"))).performTouchInput { swipeDown() }
        // The duration adds up across sessions: 12 minutes plus the new 8 gives 20, while the
        // streak stays at 1.
        compose.waitForText("用时 20 分钟 · 🔥 连续 1 天")
        // 动物单词 is now all learned (done), so only the other task counts towards today's total.
        assertTrue(listOf("8", " / 10 张", "80", "持续易错 · 3", "panda").all { it in texts() })
    }

    @Test
    fun switchChildReloadsTodayForTheOtherChild() {
        // The first child's day must be loaded before its header can be tapped.
        compose.waitForText("持续易错 · 2")
        compose.tap("小墨 · 三年级")
        compose.waitForText("切换孩子档案")
        compose.tap("小星 · 五年级")
        // 小星 has no tasks, no study and no reader.
        compose.waitForText("未绑定设备")
        assertTrue(listOf("小星 · 五年级", " / 0 张", "暂无持续易错").all { it in texts() })
        // The switch is also persisted: a fresh SessionStore on the same activity reads the second
        // child's id.
        assertEquals(family.second.id, SessionStore(compose.activity, NetworkModule.provideJson()).currentChildId)
    }

    @Test
    fun addChildFromTheSwitchSheet() {
        compose.waitForText("持续易错 · 2")
        compose.tap("小墨 · 三年级")
        compose.waitForText("切换孩子档案")
        compose.tap("新建孩子档案")
        compose.waitForText("创建档案")
        compose.onNode(hasSetTextAction()).performTextInput("小书")
        compose.tap("二年级")
        // With no focus chosen the form cannot be sent.
        compose.tap("英语单词")
        // The button is scrolled into view and must be disabled while no focus is picked.
        compose.onNode(hasText("创建档案") and hasClickAction()).performScrollTo().assertIsNotEnabled()
        compose.tap("数学口算")
        // Scrolls only, so the tap below finds the button on screen.
        compose.onNode(hasText("创建档案") and hasClickAction()).performScrollTo()
        compose.tap("创建档案")
        compose.waitForText("小书 · 二年级")
        compose.waitForText(" / 20 张")
        // Checks the backend rather than the screen: the new child is third in the list and has
        // two tasks.
        val kids = family.call { getMe() }.children
        assertEquals(listOf("小墨", "小星", "小书"), kids.map { it.name })
        assertEquals(2, family.call { getTasks(kids[2].id) }.tasks.size)
    }

    @Test
    fun praiseIsSentOnce() {
        compose.waitForText("持续易错 · 2")
        compose.tap("👍 鼓励")
        compose.waitForToast("已送出鼓励，将在小墨完成时显示")
        // After the toast the button carries a new label and is disabled, which is what stops a
        // second send.
        compose.onNodeWithText("已送出鼓励").assertIsNotEnabled()
        assertTrue(family.call { getToday(family.first.id) }.praiseSentToday)
    }

    @Test
    fun addPointGivesTheChildPoints() {
        compose.waitForText("持续易错 · 2")
        // Each tap waits for its own toast before the next one.
        repeat(2) {
            compose.tap("🎁 +1 积分")
            compose.waitForToast("已为小墨 +1 积分")
        }
        // Points reach the backend asynchronously, so this polls for up to five seconds until the
        // first child has 2.
        compose.waitUntil(5_000) { family.call { getMe() }.children[0].points == 2 }
    }

    @Test
    fun allWrongCardsOpenTheWrongBook() {
        compose.waitForText("持续易错 · 2")
        compose.tap("全部 →")
        // The count line appears once the wrong-card book has loaded its list.
        compose.waitForText("张错题")
        assertTrue(listOf("错题本", "cat", "猫 · /kæt/", "dog", "错 1 次").all { it in texts() })
    }

    @Test
    fun manageTasks() {
        compose.waitForText("持续易错 · 2")
        compose.tap("任务管理 ›")
        // The schedule line shows the task list has loaded: 10 cards a day, 5 of 6 done.
        compose.waitForText("每日 10 张 · 5 / 6 张")
        assertTrue(listOf(" 项进行中 · 共 2 项", "三年级英语 · 动物单词", "小学必背古诗（一）").all { it in texts() })
        // Opens a task's sheet, scrolls the action into view, taps it and, when a toast is given,
        // waits for it.
        fun act(task: String, action: String, toast: String?) {
            compose.tap(task)
            compose.waitForText(action)
            compose.onNode(hasText(action) and hasClickAction()).performScrollTo()
            compose.tap(action)
            toast?.let { compose.waitForToast(it) }
        }
        act("三年级英语 · 动物单词", "暂停任务", "「三年级英语 · 动物单词」已暂停 · 今晚同步生效")
        compose.waitForText("已暂停")
        // The 20-card option changes the daily count and keeps the progress at 5 / 6.
        act("三年级英语 · 动物单词", "20 张", "「三年级英语 · 动物单词」排程已更新 · 今晚同步生效")
        compose.waitForText("每日 20 张 · 5 / 6 张")
        // Restarting resets progress from 5 / 6 to 0 / 6 and keeps the 20-card schedule.
        act("三年级英语 · 动物单词", "重新开始", "「三年级英语 · 动物单词」已重新加入学习计划")
        compose.waitForText("每日 20 张 · 0 / 6 张")
        // Delete asks first; cancelling keeps the task.
        act("小学必背古诗（一）", "删除任务", null)
        compose.waitForText("删除「小学必背古诗（一）」？")
        compose.tap("取消")
        // The cancel is also checked on the backend, where two tasks remain.
        assertEquals(2, family.call { getTasks(family.first.id) }.tasks.size)
        act("小学必背古诗（一）", "删除任务", null)
        compose.tap("删除")
        compose.waitForToast("已删除「小学必背古诗（一）」· 学习记录保留")
        // The header count drops from 2 to 1 and the deleted title is no longer shown.
        compose.waitForText(" 项进行中 · 共 1 项")
        assertFalse("小学必背古诗（一）" in texts())
    }
}
