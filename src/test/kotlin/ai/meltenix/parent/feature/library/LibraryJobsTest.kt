/*
 * Drives the library tab of MainActivity: browsing, searching, opening sets, playing a card's
 * audio, pushing a set to the current child, changing its schedule and deleting sets. FreshApp
 * builds a StudyFamily before the compose rule starts, so the sign-in, children, tasks, the
 * family's own set and the reader's session already exist when the app opens. Steps wait for text
 * rather than sleeping, because data arrives from the backend over HTTP. Checks of what the
 * backend stored go through family.call. The screen-size qualifier fixes which items sit above or
 * below the fold.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.feature.StudyFamily
import ai.meltenix.parent.feature.scrollToText
import ai.meltenix.parent.feature.tap
import ai.meltenix.parent.feature.waitForToast
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.util.AudioPlayer
import ai.meltenix.parent.visibleTexts
import ai.meltenix.parent.waitForText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** Jobs 27-33 from the app's start: browsing the library and a set's detail, for the current child 小墨. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class LibraryJobsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    private lateinit var family: StudyFamily

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { family = StudyFamily(it) }).around(compose)

    private fun texts() = compose.visibleTexts()

    /** From the Today tab (which settles the current child) into the library. */
    private fun openLibrary() {
        // 持续易错 · 2 comes from the reader's session with two wrong cards. Waiting for it makes sure
        // the Today tab has loaded before the test moves to the library.
        compose.waitForText("持续易错 · 2")
        compose.tap("内容库")
        compose.waitForText("三年级英语 · 动物单词")
    }

    private fun search(q: String) {
        // The field is cleared first because performTextInput inserts at the cursor, so a second
        // search would otherwise be added to the first.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(q)
    }

    private fun openSet(q: String, title: String) {
        search(q)
        compose.waitForText("搜索结果")
        compose.waitForText(title)
        compose.tap(title)
        compose.waitForText("认识一下")
    }

    /** A filter pill (the tab bar has some of the same names). */
    private fun pill(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(hasScrollAction())).performClick()

    /** A key under the card preview, below the fold: swipe up first. */
    private fun key(text: String) {
        // The first container that can scroll to a node is swiped up, then the first clickable
        // node with this text is tapped, in case the label appears more than once.
        compose.onAllNodes(hasScrollToNodeAction()).onFirst().performTouchInput { swipeUp() }
        compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()
    }

    /**
     * Each round calls waitForIdle so the screen can recompose before texts() reads it again. The
     * wait gives up after 10 s.
     */
    private fun waitGone(text: String) = compose.waitUntil(10_000) { compose.waitForIdle(); text !in texts() }

    @Test
    fun browseTheLibrary() {
        openLibrary()
        assertTrue(listOf("推荐", "6 词 · 官方", "1260人加入学习", "提分宝典").all { it in texts() })
        pill("我的")
        compose.waitForText("家里的单词")
        // The 我的 filter shows only the family's own set (2 words, 自建) and hides the official sets.
        assertTrue("2 词 · 自建" in texts() && "三年级英语 · 动物单词" !in texts())
        pill("数学")
        compose.waitForText("九九乘法口诀")
        assertTrue("初中数学公式定理" in texts() && "家里的单词" !in texts())
        search("乘法")
        compose.waitForText("搜索结果")
        // 搜索结果 can appear before the filter is applied, so the test waits for the set that does
        // not match to disappear before checking what is left.
        waitGone("初中数学公式定理")
        assertTrue("九九乘法口诀" in texts())
        search("恐龙")
        compose.waitForText("没有找到「恐龙」相关的卡片集")
    }

    @Test
    fun browseByCategory() {
        openLibrary()
        compose.tap("公式定理")
        compose.waitForText("初中数学公式定理")
        // ‹ goes back from the category to the library. In all categories, 大学 gives 1 result, K12
        // then 初中 gives 2, and 物理 gives 0.
        compose.tap("‹")
        compose.tap("全部分类")
        compose.waitForText("全部学科")
        pill("大学")
        compose.waitForText("共 1 个内容")
        assertTrue("大学英语四级高频词" in texts())
        pill("K12")
        pill("初中")
        compose.waitForText("共 2 个内容")
        assertTrue("初中数学公式定理" in texts() && "易错成语 30 例" in texts())
        pill("物理")
        compose.waitForText("共 0 个内容")
    }

    @Test
    fun openASetAndPreviewItsCardsWithFormulaImages() {
        openLibrary()
        compose.tap("公式定理")
        compose.waitForText("初中数学公式定理")
        compose.tap("初中数学公式定理")
        compose.waitForText("4 张卡片 · ★ 4.8 · 1980人加入学习")
        assertTrue(listOf("hot", "勾股定理", "a² + b² = c²", "1 / 4").all { it in texts() })
        // The formula image loads asynchronously into EpdImageCache under its relative path and
        // decodes to a width of 48. Once the screen is idle, the text form a^2+b^2=c^2 must not be
        // shown.
        compose.waitUntil(10_000) { EpdImageCache.get("files/pythagoras.epd") != null }
        assertEquals(48, EpdImageCache.get("files/pythagoras.epd")!!.width)
        compose.waitForIdle()
        assertFalse("a^2+b^2=c^2" in texts())
        key("下一张 ▸")
        compose.waitForText("2 / 4")
        compose.waitForText("完全平方公式")
    }

    @Test
    fun hearACard() {
        openLibrary()
        openSet("动物", "三年级英语 · 动物单词")
        key("♪ 朗读")
        // The audio fetch is checked on the backend server's request log. takeRequest with a 10 ms
        // timeout takes recorded requests until /files/cat.wav appears, and requests taken this
        // way are gone from the log.
        val server = StandIns.backend.server
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            generateSequence { server.takeRequest(10, TimeUnit.MILLISECONDS) }.any { it.path == "/files/cat.wav" }
        }
        // A card without a recording shows its page number where the key was.
        key("下一张 ▸")
        compose.waitForText("2/6")
        assertFalse("♪ 朗读" in texts())
        // play(null) sets the pronunciation-pending toast before it returns, so ToastCenter can be
        // read at once without waiting.
        AudioPlayer(compose.activity).play(null)
        assertEquals("发音生成中，稍后再试", ToastCenter.message.value)
    }

    @Test
    fun pushASetToTheChild() {
        openLibrary()
        openSet("乘法", "九九乘法口诀")
        compose.tap("⇪ 推送给小墨")
        compose.waitForToast("已推送到小墨的墨水屏，今晚同步生效")
        compose.waitForText("✓ 已加入小墨的学习计划")
        compose.scrollToText("每日 10 张 · 进行中 ›")
        compose.scrollToText("✓ 已加入小墨的学习计划")
        compose.tap("✓ 已加入小墨的学习计划")
        compose.waitForToast("「九九乘法口诀」已在小墨的学习计划中")
        // Tapping the label that says the set is already added shows a toast and must not add a
        // second task, so exactly one s-math-times task exists.
        assertEquals(1, family.call { getTasks(family.first.id) }.tasks.count { it.setId == "s-math-times" })
    }

    @Test
    fun changeCardsPerDay() {
        openLibrary()
        openSet("乘法", "九九乘法口诀")
        // The unscheduled line opens the schedule sheet. Choosing 5 creates the task and choosing
        // 20 then updates it, so one task with dailyCount 20 remains.
        compose.scrollToText("未排程 · 点「推送」加入计划 ›")
        compose.tap("未排程 · 点「推送」加入计划 ›")
        compose.waitForText("调整排程")
        compose.tap("5 张")
        compose.waitForToast("排程已更新 · 今晚同步生效")
        compose.waitForText("每日 5 张 · 进行中 ›")
        compose.scrollToText("每日 5 张 · 进行中 ›")
        compose.tap("每日 5 张 · 进行中 ›")
        compose.waitForText("调整排程")
        compose.tap("20 张")
        compose.waitForText("每日 20 张 · 进行中 ›")
        val tasks = family.call { getTasks(family.first.id) }.tasks.filter { it.setId == "s-math-times" }
        assertEquals(listOf(20), tasks.map { it.dailyCount })
    }

    @Test
    fun deleteASet() {
        openLibrary()
        // An official set cannot be deleted: the server says so and the set stays.
        openSet("乘法", "九九乘法口诀")
        fun delete() {
            compose.tap("⋯")
            compose.tap("删除卡片集")
            compose.waitForText("确认删除？")
            compose.tap("确认")
        }
        delete()
        compose.waitForToast("官方内容不可删除")
        compose.tap("‹")
        // The search is cleared so that the 我的 filter lists every set the family owns.
        search("")
        pill("我的")
        compose.waitForText("家里的单词")
        compose.tap("家里的单词")
        compose.waitForText("2 张卡片")
        delete()
        compose.waitForToast("已删除")
        compose.waitForText("这里还没有卡片集")
        // After the family's only own set is deleted, the list is empty and the backend returns no
        // sets for "mine".
        assertTrue(family.call { getLibrary("mine") }.sets.isEmpty())
    }
}
