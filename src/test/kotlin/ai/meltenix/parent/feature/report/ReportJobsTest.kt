/*
 * Runs MainActivity's report screens end to end against StandIns.backend. Each test gets its own
 * family account, and study data comes through a ReaderDeviceStub. TestName is the outermost rule
 * so the FreshApp setup can build the account number from the test's name. The setup then saves
 * the token and marks setup done before compose launches the activity. Most tests seed three days
 * of study with studiedWeek and open the report tab. They then check what the screens show, what a
 * shared export link serves, or what the backend queue holds.
 */
package ai.meltenix.parent.feature.report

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
import ai.meltenix.parent.waitForText
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.LocalDate
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 41–45 from the app's start: report, export and share, wrong book, push; study data from a reader. */
@RunWith(RobolectricTestRunner::class)
class ReportJobsTest {
    private val name = TestName()
    private lateinit var parent: FamilyOnBackend
    private var reader: ReaderDeviceStub? = null
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(name).around(FreshApp { context ->
        parent = FamilyOnBackend("1391800" + name.methodName.takeLast(2) + "01")
        TokenStore(context).save(parent.token)
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(true)
    }).around(compose)

    /**
     * The reader exists only once studiedWeek has run, so stopping is skipped while the field is
     * still null.
     */
    @After
    fun stopReader() { reader?.stop() }

    /**
     * 小墨 studies the animal cards over three days; cat and dog are missed each day (pushed back
     * in between), elephant once: 3 wrong cards, 2 of them persistent, mastery 3 of 6.
     */
    private fun studiedWeek(code: String): String {
        val (id, r) = parent.childWithReader("小墨", code, listOf("s-en-animals"))
        reader = r
        // Days are counted back from the current date at run time, so the three sessions fall on
        // today and the two days before it.
        val today = LocalDate.now()
        r.study(4, wrong = 2, minutes = 20, day = today.minusDays(2))
        // The push is posted straight to the backend with an empty body, not through the app's UI.
        parent.call("POST", "children/$id/wrong-cards/push", "")
        r.study(2, wrong = 2, minutes = 15, day = today.minusDays(1))
        parent.call("POST", "children/$id/wrong-cards/push", "")
        r.study(4, wrong = 3, minutes = 25, day = today)
        return id
    }

    private fun openReport() {
        compose.onNode(hasText("报告") and hasClickAction()).performClick()
        compose.waitForText("错题本（3 张）")
    }

    @Test
    fun job41() {
        compose.onNode(hasText("报告") and hasClickAction()).performClick()
        // Before any child exists, the report shows its empty state. studiedWeek then adds the
        // child on the backend, and a downward swipe on the scrollable content reloads the report.
        compose.waitForText("尚未选择孩子")
        studiedWeek("MZ-1804-0041")
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        compose.waitForText("错题本（3 张）")
        for (t in listOf("小墨", "本周学习曲线", "日均 8 分钟 · 较上周 ", "↑ 0%", "50", "周一", "知识掌握热力")) compose.waitForText(t)
        // The month tab replaces the curve title and the daily-average line with the month's
        // versions.
        compose.onNodeWithText("本月").performClick()
        compose.waitForText("本月学习曲线")
        compose.waitForText("日均 2 分钟 · 较上周 ")
        compose.waitForText("15日")
    }

    @Test
    fun job42() {
        studiedWeek("MZ-1804-0042")
        openReport()
        val http = OkHttpClient()
        for ((tab, heading) in listOf("本周" to "小墨 · 学习报告（本周）", "本月" to "小墨 · 学习报告（本月）")) {
            compose.scrollAndTap(tab)
            compose.scrollAndTap("导出周报 PDF")
            compose.waitForText("正在生成 PDF 报告…")
            // The export ends in a share intent whose text is the file link. The test fetches the
            // link with a plain client, and the page must name the chosen period and show 50%
            // mastery.
            val url = compose.waitForShare().getStringExtra(Intent.EXTRA_TEXT)!!
            assertTrue(url, url.startsWith(StandIns.backend.url + "files/report-"))
            val page = http.newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
            assertTrue(page, heading in page && "掌握率 50%" in page)
        }
    }

    @Test
    fun job43() {
        studiedWeek("MZ-1804-0043")
        openReport()
        compose.scrollAndTap("错题本（3 张）")
        compose.waitForText("其中 2 张持续易错 · 已自动编入间隔复习计划")
        for (t in listOf("3", "张错题", "cat", "猫 · /kæt/", "cat vs cut（元音不同）", "dog", "狗 · /dɒɡ/", "elephant", "错 1 次")) compose.waitForText(t)
        // cat and dog are each missed on all three days, so exactly two rows show three misses and
        // the persistent label.
        assertEquals(2, compose.onAllNodesWithText("错 3 次").fetchSemanticsNodes().size)
        assertEquals(2, compose.onAllNodesWithText("持续易错").fetchSemanticsNodes().size)
    }

    @Test
    fun job44() {
        studiedWeek("MZ-1804-0044")
        openReport()
        compose.scrollAndTap("错题本（3 张）")
        compose.waitForText("elephant")
        compose.scrollAndTap("推送错题 · 优先复习")
        compose.waitForText("已推送 3 张错题，小墨端优先复习")
        // The reader's queue for this code starts with cat, dog and elephant, in that order.
        assertEquals(listOf("cat", "dog", "elephant"), StandIns.backend.queue("MZ-1804-0044").take(3).map { it.front })
    }

    @Test
    fun job45() {
        studiedWeek("MZ-1804-0045")
        openReport()
        compose.scrollAndTap("错题本（3 张）")
        compose.waitForText("elephant")
        // The exact text 出 picks the export button on the wrong-book screen. The link it shares
        // must contain -week-.
        compose.onNodeWithText("出").performClick()
        compose.waitForText("正在生成学习周报…")
        val url = compose.waitForShare().getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(url, url.startsWith(StandIns.backend.url + "files/report-") && "-week-" in url)
    }
}
