package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.BindDeviceRequest
import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.CreateRewardRequest
import ai.meltenix.parent.data.model.InteractionRequest
import ai.meltenix.parent.data.model.ScreenTime
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.signIn
import ai.meltenix.parent.stubs.ReaderDeviceStub
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.visibleTexts
import ai.meltenix.parent.waitForText
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Counts the parents these tests set up, so each gets its own phone and reader code. */
private object Parents { var count = 0 }

/**
 * A parent set up on the backend stand-in through the app's own API: children 小宇 (120 points,
 * with a bound reader) and 小星, rewards 一次冰淇淋 (50) and 看电影 (200).
 */
private class Family(context: Context) {
    /**
     * Pre-increment, so the first Family gets 1. Parents lives for as long as its class stays
     * loaded, so every Family built within that time gets a new n, and with it a new phone and new
     * reader codes.
     */
    val n = ++Parents.count
    val phone = "1391900%04d".format(n)
    /**
     * The same token is saved for the app below, and deleteAccount sends it by hand to the server
     * after the account is gone.
     */
    val token = signIn(phone)
    /**
     * Builds a client from the same NetworkModule factories the app uses and shares this
     * TokenStore with them, so these calls run as the same parent as the app.
     */
    val api: MozhiApi = TokenStore(context).let { tokens ->
        tokens.save(token)
        val json = NetworkModule.provideJson()
        // Clears whatever an earlier test left in the session store and sets its setup flag before
        // the activity reads it.
        SessionStore(context, json).apply { clear(); setSetupDone(true) }
        NetworkModule.provideMozhiApi(NetworkModule.provideDefaultRetrofit(
            NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json)), json))
    }
    val yu: Child = runBlocking { api.createChild(CreateChildRequest("小宇", "宇", 3, null, "pep", listOf("english_words"))).child }
    val xing: Child = runBlocking { api.createChild(CreateChildRequest("小星", "星", 5, null, "oxford", listOf("poetry"))).child }
    /**
     * This call reads n, so it has to come after n's declaration; placed above it, n would still
     * be 0 and the reader codes would clash between families.
     */
    val reader: ReaderDeviceStub = reader(1)

    /**
     * Runs after every property above is set. It leaves 小宇 with the only bound reader and 120
     * points, and the rewards in the order 一次冰淇淋, 看电影. redeemAReward depends on that order when it
     * picks a 兑换 button by index.
     */
    init {
        runBlocking {
            api.bindDevice(BindDeviceRequest(reader.deviceCode, yu.id))
            api.createReward(CreateRewardRequest("一次冰淇淋", 50))
            api.createReward(CreateRewardRequest("看电影", 200))
            api.postInteraction(yu.id, InteractionRequest("points", 120))
        }
    }

    /** Another reader of this parent's, online and not yet bound. */
    fun reader(i: Int): ReaderDeviceStub = ReaderDeviceStub.start(StandIns.backend, "MZ-19%02d-%04d".format(n, i), online = true)
}

/** Jobs 52–66 of the Mine tab, each from the app's start against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Set by FreshApp's callback. Reading it before that callback has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var family: Family

    /**
     * outerRule(FreshApp).around(compose): FreshApp starts first and finishes last, so the Family
     * is built before the activity launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(FreshApp { family = Family(it) }).around(compose)

    /**
     * Matches on text and click action together, so only the tab is clicked and not some other 我的
     * label. The parent's phone showing on the page is the sign that Mine has loaded.
     */
    private fun openMine() {
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        compose.waitForText(family.phone)
    }

    /**
     * Clicks the first node with exactly this text. runCatching swallows the failure of
     * performScrollTo on a node outside a scrollable container, so the click still happens.
     */
    private fun tap(text: String) {
        compose.waitForText(text)
        compose.onAllNodesWithText(text).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    }

    /**
     * Each poll first moves the Robolectric main looper on by 50 ms, so delayed posts such as
     * debounced saves and toasts can fire, and only then checks the condition. The wait gives up
     * after 10 s and throws.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        condition()
    }

    /**
     * Compares the current toast message exactly, so a longer or earlier message does not count.
     */
    private fun waitToast(text: String) = waitFor { ToastCenter.message.value == text }

    private fun gone(text: String) = waitFor { text !in compose.visibleTexts() }

    /** The screen-time switches, in order: night blocking, bonus (clickable nodes without text). */
    private fun toggle(i: Int) = compose.onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))[i]

    /**
     * Swipes down on the first scrollable node, which is taken to be the Mine page, to make it
     * load again.
     */
    private fun pullToRefresh() = compose.onAllNodes(hasScrollAction()).onFirst().performTouchInput { swipeDown() }

    @Test
    fun accountOverview() {
        openMine()
        listOf("用户", "免费用户", "1 台", "2 个 · 1 台设备", "每日 60 分", "2 项").forEach { compose.waitForText(it) }
        // A child added elsewhere shows after pulling the page down.
        runBlocking { family.api.createChild(CreateChildRequest("小月", "墨", 2, null, "pep", listOf("math"))) }
        pullToRefresh()
        // Goes from 2 to 3 children only after the refresh; the device count stays 1.
        compose.waitForText("3 个 · 1 台设备")
    }

    @Test
    fun renameTheParent() {
        openMine()
        tap("编辑")
        compose.waitForText("修改名字")
        // An empty or blank name cannot be saved.
        compose.onNodeWithText("保存").assertIsNotEnabled()
        // Two spaces are blank, so Save stays disabled.
        compose.onNode(hasSetTextAction()).performTextInput("  ")
        compose.onNodeWithText("保存").assertIsNotEnabled()
        // The padded name is sent; the server ends up with 王妈妈 and no spaces around it.
        compose.onNode(hasSetTextAction()).performTextReplacement(" 王妈妈 ")
        tap("保存")
        waitToast("已更新")
        compose.waitForText("王妈妈")
        assertEquals("王妈妈", runBlocking { family.api.getMe() }.user.name)
    }

    @Test
    fun manageChildren() {
        openMine()
        tap("多孩子档案")
        compose.waitForText("小宇 · 三年级")
        compose.waitForText("小星 · 五年级")
        tap("新建孩子档案")
        compose.waitForText("昵称")
        // No name yet: the form cannot be sent.
        compose.onNodeWithText("创建档案").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("小月")
        // Picks the grade for the new child; the row below then reads 小月 · 二年级.
        tap("二年级")
        tap("创建档案")
        waitToast("已创建孩子档案")
        // Tapping the child's row opens its edit form.
        tap("小月 · 二年级")
        compose.waitForText("编辑孩子档案")
        compose.onNode(hasSetTextAction()).performTextReplacement("小月亮")
        tap("保存")
        waitToast("已更新")
        tap("小月亮 · 二年级")
        tap("删除档案")
        tap("确认删除")
        waitToast("已删除孩子档案")
        gone("小月亮 · 二年级")
        assertEquals(listOf("小宇", "小星"), runBlocking { family.api.getChildren() }.children.map { it.name })
    }

    @Test
    fun seeAndUnbindReaders() {
        // Code MZ-19nn-0002, online and unbound; binding it to 小星 gives this parent two readers.
        val second = family.reader(2)
        runBlocking { family.api.bindDevice(BindDeviceRequest(second.deviceCode, family.xing.id)) }
        openMine()
        // The device count on Mine opens the device list.
        tap("2 台")
        listOf("1 / 2", "墨知阅读器", "在线", "R6 墨水屏阅读器", family.reader.deviceCode, "86%", "2.4.1").forEach { compose.waitForText(it) }
        // Cancelling the confirm keeps the reader.
        tap("解绑设备")
        tap("取消")
        gone("解绑设备？")
        tap("解绑设备")
        tap("确认解绑")
        waitToast("已解绑设备")
        // The count on Mine drops to one reader.
        compose.waitForText("1 台")
        // Only the second reader is left on the server.
        assertEquals(listOf(second.deviceCode), runBlocking { family.api.getDevices() }.devices.map { it.deviceCode })
    }

    @Test
    fun bindANewReader() {
        val fresh = family.reader(3)
        openMine()
        tap("＋ 绑定新设备")
        // The scan overlay opens; the camera gives no frames here, so the code is typed in.
        compose.waitForText("将设备屏幕上的二维码放入框内")
        tap("手动输入设备码")
        // Too short for the MZ-XXXX-XXXX form, so it is refused with a toast.
        compose.onNode(hasSetTextAction()).performTextInput("MZ-12")
        tap("确定")
        waitToast("设备码格式应为 MZ-XXXX-XXXX")
        tap("手动输入设备码")
        // The code is entered in lower case and still binds.
        compose.onNode(hasSetTextAction()).performTextInput(fresh.deviceCode.lowercase())
        tap("确定")
        compose.waitForText("绑定到哪个孩子")
        tap("小星")
        tap("完成绑定")
        // Binding goes back to Mine, but the device count there only changes after the refresh
        // below.
        compose.waitForText(family.phone)
        gone("绑定到哪个孩子")
        pullToRefresh()
        compose.waitForText("2 台")
        val bound = runBlocking { family.api.getDevices() }.devices.single { it.deviceCode == fresh.deviceCode }
        // The new reader is bound to the child picked on screen, 小星, and not to 小宇.
        assertEquals(family.xing.id, bound.childId)
    }

    @Test
    fun exportAllData() {
        openMine()
        tap("隐私与数据")
        tap("导出全部数据")
        // Robolectric records the intents the app starts; nextStartedActivity takes the next one
        // from that record, so the test polls it until the export link has been opened.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var opened: Intent? = null
        waitFor { opened = app.nextStartedActivity; opened != null }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        val url = opened!!.dataString!!
        assertTrue(url, url.startsWith(StandIns.backend.url + "files/export-"))
        val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        // The export carries the parent's phone and the children's names.
        assertTrue(body, family.phone in body && "小宇" in body)
    }

    @Test
    fun deleteAccount() {
        openMine()
        tap("隐私与数据")
        // Cancelling the confirm deletes nothing.
        tap("删除账号与全部数据")
        tap("取消")
        gone("删除账号与全部数据？")
        tap("删除账号与全部数据")
        tap("确认删除")
        // Waits for 跳过 to appear after the account is deleted.
        compose.waitForText("跳过")
        assertNull(TokenStore(compose.activity).currentToken)
        // The account is gone on the server: its old session finds no user.
        val me = OkHttpClient().newCall(Request.Builder().url(StandIns.backend.url + "app/v1/me")
            .header("Authorization", "Bearer ${family.token}").build()).execute().use { it.code }
        assertEquals(404, me)
    }

    @Test
    fun logOut() {
        openMine()
        tap("退出登录")
        // Cancelling keeps the parent signed in, so the phone is still on Mine.
        tap("取消")
        gone("退出登录？")
        compose.waitForText(family.phone)
        tap("退出登录")
        tap("退出")
        compose.waitForText("跳过")
        assertNull(TokenStore(compose.activity).currentToken)
    }

    @Test
    fun membershipLine() {
        openMine()
        compose.waitForText("免费用户")
        // Changes the membership on the server only; the app shows it after the refresh.
        StandIns.backend.member(family.phone, "family", "2026-03-15T12:00:00Z")
        pullToRefresh()
        // The expiry 2026-03-15 is shown as year and month, 2026.03.
        compose.waitForText("家庭计划会员 · 至 2026.03")
        tap("会员与订阅")
        // After the subscription page opens, the same line is in the tree twice, once on Mine and
        // once on the new page.
        waitFor { compose.onAllNodesWithText("家庭计划会员 · 至 2026.03").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun rewardsShop() {
        openMine()
        tap("奖励商店")
        // 120 is 小宇's balance from Family's init; both rewards start with 0 redemptions.
        listOf("可用积分", "120", "一次冰淇淋", "50 积分 · 已兑 0 次", "看电影", "200 积分 · 已兑 0 次").forEach { compose.waitForText(it) }
    }

    @Test
    fun addAReward() {
        openMine()
        tap("奖励商店")
        tap("＋ 新增")
        compose.waitForText("新增奖励")
        // No title, then no points: refused, the sheet stays open.
        tap("添加奖励")
        waitToast("请输入奖励标题")
        // The first text field is the title and the second is the points.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("周末去公园")
        tap("添加奖励")
        waitToast("请输入有效积分")
        // The field ends up holding 80, as the checks below show.
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("8a0")
        tap("添加奖励")
        waitToast("已添加奖励：周末去公园")
        // The reward list is scrolled until the new reward is composed, since a lazy list only
        // composes rows near the screen.
        waitFor { runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("周末去公园")) }.isSuccess }
        compose.waitForText("80 积分 · 已兑 0 次")
        gone("新增奖励")
        // New rewards are added after the existing ones.
        assertEquals(listOf("一次冰淇淋" to 50, "看电影" to 200, "周末去公园" to 80),
            runBlocking { family.api.getRewards() }.rewards.map { it.title to it.costPoints })
    }

    @Test
    fun deleteAReward() {
        openMine()
        tap("奖励商店")
        compose.waitForText("看电影")
        // A swipe to the right is refused; to the left deletes.
        compose.onNodeWithText("一次冰淇淋").performTouchInput { swipeRight(endX = right + 400f) }
        compose.onNodeWithText("看电影").performTouchInput { swipeLeft(endX = left - 400f) }
        waitToast("已删除：看电影")
        gone("看电影")
        compose.waitForText("一次冰淇淋")
        assertEquals(listOf("一次冰淇淋"), runBlocking { family.api.getRewards() }.rewards.map { it.title })
    }

    @Test
    fun redeemAReward() {
        openMine()
        tap("奖励商店")
        compose.waitForText("120")
        // 看电影 costs 200 of 120 points: refused, points kept.
        compose.onAllNodesWithText("兑换")[1].performClick()
        waitToast("积分不足，还差 80 分")
        compose.onAllNodesWithText("兑换")[0].performClick()
        waitToast("已兑换：一次冰淇淋")
        // 120 − 50 = 70 points left after the ice cream.
        compose.waitForText("70")
        compose.waitForText("50 积分 · 已兑 1 次")
    }

    @Test
    fun screenTimeRules() {
        // The reader reports 25 minutes of study for 小宇, which the screen shows as used today.
        family.reader.study(0, minutes = 25)
        openMine()
        // Counts the requests before the screen opens, so the wait below can see the screen's own
        // refresh arrive.
        val served = StandIns.backend.server.requestCount
        tap("屏幕时间锁")
        listOf("小宇 今日已用", "25 分钟", "60 分钟", "每 20 分钟", "21:00 – 06:30", "+10 分钟").forEach { compose.waitForText(it) }
        // The screen shows the cached rules at once and refreshes them silently; edit after that refresh.
        waitFor { StandIns.backend.server.requestCount > served }
        Thread.sleep(300)
        compose.waitForIdle()
        // Each tap on the daily limit moves it one step: 60 to 120, then to 不限, which reaches the
        // server as 0.
        tap("每日学习上限")
        compose.waitForText("120 分钟")
        tap("每日学习上限")
        compose.waitForText("不限")
        // The rest interval goes from 20 to 10 minutes.
        tap("强制休息间隔")
        compose.waitForText("每 10 分钟")
        // The first textless clickable node is the night-blocking switch; this click turns it off.
        toggle(0).performClick()
        // With night blocking off, the time range does not open.
        tap("21:00 – 06:30")
        compose.waitForIdle()
        assertFalse("夜间禁用时段" in compose.visibleTexts())
        toggle(0).performClick()
        tap("21:00 – 06:30")
        // Picks the start and then the end of the night range.
        tap("22:00")
        tap("07:00")
        tap("保存")
        compose.waitForText("22:00 – 07:00")
        toggle(1).performClick()
        tap("额外奖励时长")
        compose.waitForText("+15 分钟")
        val want = ScreenTime(0, 25, 10, true, "22:00", "07:00", false, 15)
        // Edits reach the server only after a debounce, so the test polls until the stored rules
        // match.
        waitFor { runBlocking { family.api.getDevices() }.devices.single().screenTime == want }
    }

    @Test
    fun lockNow() {
        // The one bound reader is unbound through the API before the app opens, so the screen has
        // no device to lock.
        val id = runBlocking { family.api.getDevices() }.devices.single().id!!
        runBlocking { family.api.deleteDevice(id) }
        openMine()
        // No reader bound: nothing to lock.
        tap("屏幕时间锁")
        tap("立即锁定小宇的设备")
        waitToast("请先绑定设备")
        // Nothing was sent to the reader.
        assertFalse(family.reader.locked)
        runBlocking { family.api.bindDevice(BindDeviceRequest(family.reader.deviceCode, family.yu.id)) }
        // Going back and reopening the screen makes it load the device that was just rebound.
        tap("‹")
        tap("屏幕时间锁")
        compose.waitForText("小宇 今日已用")
        tap("立即锁定小宇的设备")
        waitToast("已远程锁定小宇的设备")
        assertTrue(family.reader.locked)
    }
}
