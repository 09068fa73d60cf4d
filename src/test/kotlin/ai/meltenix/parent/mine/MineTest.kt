/*
 * Tests the Mine view models and mineMemberLine against a MockWebServer, whose dispatcher answers
 * by method plus path: a fixed GET me, one reward, a failing redeem, and an ok body for any other
 * request. The api is put together from the same NetworkModule OkHttp client and interceptors as
 * the app, but aimed at this server. session is a real SessionStore whose cachedMe some tests seed
 * before building a view model. Replies come on server threads, so tests move the main looper on
 * with ShadowLooper and read what was sent with takeRequest.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.data.model.MeResponse
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.components.ToastCenter
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit

/** Mine view models against a MockWebServer: screen-time saving, redeeming, unbinding. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MineTest {
    /**
     * One child c1 with 30 points, and device d1 with a 60-minute daily limit; the tests assert on
     * these values.
     */
    private val me = """{"user":{"id":"u1","name":"家长"},"family":{"id":"f1"},
        "children":[{"id":"c1","name":"小宇","points":30}],
        "devices":[{"id":"d1","deviceCode":"MZ-1","name":"阅读器","childId":"c1","screenTime":{"dailyLimitMin":60}}]}"""
    /**
     * With a count of 0, await returns at once. A test that swaps in CountDownLatch(1) blocks
     * every GET me reply on the server thread until it counts down.
     */
    private var holdMe = CountDownLatch(0)
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // request.path includes any query string, so only these exact paths match. Every other
            // request, PUT and DELETE included, gets the ok body.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.method + " " + request.path) {
                "GET /app/v1/me" -> MockResponse().setBody(me.also { holdMe.await() })
                "GET /app/v1/family/rewards" -> MockResponse().setBody("""{"rewards":[{"id":"r1","title":"冰淇淋","costPoints":100}]}""")
                "POST /app/v1/family/rewards/r1/redeem" ->
                    MockResponse().setResponseCode(400).setBody("""{"error":{"code":"INSUFFICIENT_POINTS","message":"积分不足"}}""")
                else -> MockResponse().setBody("""{"ok":true,"device":{"deviceCode":"MZ-1"}}""")
            }
        }
    }
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val json = NetworkModule.provideJson()
    private val session = SessionStore(context, json)
    private val api: MozhiApi = TokenStore(context).let { tokens ->
        Retrofit.Builder().baseUrl(server.url("/"))
            .client(NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json)))
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build().create(MozhiApi::class.java)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Lets the main looper run until [done] holds (network replies arrive on other threads). */
    private fun idleUntil(done: () -> Boolean) {
        // Up to 200 rounds of idling the looper and sleeping 10 ms, about 2 s in all. done is
        // checked after each idle, before the sleep.
        repeat(200) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(10) }
        throw AssertionError("timed out")
    }

    /** Paths of the requests received so far, in order. */
    private val seen = mutableListOf<String>()
    /**
     * Takes requests until none arrives within 200 ms and returns everything collected so far.
     * seen keeps growing across calls, but requests read directly with takeRequest never enter it.
     */
    private fun drain(): List<String> {
        while (true) seen += server.takeRequest(200, TimeUnit.MILLISECONDS)?.let { it.method + " " + it.path } ?: return seen
    }
    /**
     * Counts the PUTs ever drained; a PUT taken directly with takeRequest is not included.
     */
    private fun puts() = drain().count { it.startsWith("PUT") }

    @Test
    fun memberLine() {
        assertEquals("免费用户", mineMemberLine(null, null))
        // An empty tier with an unparsable date still counts as a member, but with no plan name
        // and no date.
        assertEquals("会员", mineMemberLine("", "not a date"))
        assertEquals("家庭计划会员 · 至 2025.03", mineMemberLine("family", "2025-03-15T12:00:00Z"))
    }

    @Test
    fun screenTimeEditsAreDebouncedAndFlushedOnLeaving() {
        val cached: MeResponse = json.decodeFromString(me)
        // The cached device keeps its id but has no screen time, so the view model gets its id at
        // once but its limit only from the refresh.
        session.cachedMe = cached.copy(devices = cached.devices.map { it.copy(screenTime = null) })
        val vm = LockViewModel(api, session)
        // Known at construction, straight from the cache, before any reply.
        assertEquals("d1", vm.ui.value.deviceId)
        idleUntil { vm.ui.value.dailyLimitMin == 60 }
        // Three quick edits: nothing before 400 ms after the last, then one PUT carrying all three.
        vm.setDailyLimit(45); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        vm.setRestInterval(20); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        vm.setBonusMin(15); ShadowLooper.idleMainLooper(399, TimeUnit.MILLISECONDS)
        assertEquals(0, puts())
        // One more millisecond reaches 400 ms after the last edit, and the single save goes out.
        // puts() has already drained the GET me, so the next request taken is the PUT.
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        val put = server.takeRequest(2, TimeUnit.SECONDS)!!
        assertEquals("PUT /app/v1/devices/d1/screen-time", put.method + " " + put.path)
        val body = put.body.readUtf8()
        listOf("\"dailyLimitMin\":45", "\"restIntervalMin\":20", "\"bonusMin\":15").forEach { assertTrue(body, it in body) }
        // Leaving within the window pushes at once, and the pending debounce sends nothing more.
        vm.setNightEnabled(false)
        PendingPushFlusher(vm).dispose()
        assertTrue(server.takeRequest(2, TimeUnit.SECONDS)!!.body.readUtf8().contains("\"nightEnabled\":false"))
        // Moves past the debounce that was still pending; puts() stays 0 because the two PUTs
        // above were taken outside seen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, puts())
    }

    @Test
    fun screenTimeEditMadeBeforeTheFirstRefreshReturnsIsKeptAndPushed() {
        val cached: MeResponse = json.decodeFromString(me)
        session.cachedMe = cached.copy(devices = cached.devices.map { it.copy(screenTime = null) })
        // The view model's first GET me now hangs on the server until the latch is released.
        holdMe = CountDownLatch(1)
        val vm = LockViewModel(api, session)
        // The edit is made while the refresh is still pending.
        vm.setDailyLimit(45)
        holdMe.countDown()
        // The refresh has landed once it has cached the server's screen time (60 minutes).
        idleUntil { session.cachedMe!!.devices[0].screenTime != null }
        // The local 45 wins over the server's 60 from the late refresh.
        assertEquals(45, vm.ui.value.dailyLimitMin)
        // The debounce window, after which the held edit is sent.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        // Skips the GET me that comes before the PUT in the queue.
        val put = generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }.first { it.method == "PUT" }
        assertTrue(put.body.readUtf8().contains("\"dailyLimitMin\":45"))
    }

    @Test
    fun redeemWithTooFewPointsShowsTheServerErrorAndKeepsPoints() {
        val vm = RewardsViewModel(api, session)
        // Both the rewards and the child from GET me have to be loaded before redeeming.
        idleUntil { vm.ui.value.rewards.isNotEmpty() && vm.ui.value.childId == "c1" }
        assertEquals(30, vm.ui.value.childPoints)
        // Clears any message left from an earlier step, so the wait below sees only the redeem's
        // toast.
        ToastCenter.clear()
        vm.redeem(vm.ui.value.rewards[0])
        idleUntil { ToastCenter.message.value != null }
        assertEquals("积分不足", ToastCenter.message.value)
        // The failed redeem leaves the child's 30 points as they were.
        assertEquals(30, vm.ui.value.childPoints)
    }

    @Test
    fun unbindDeletesTheDeviceAndReportsTheOutcome() {
        val vm = MineViewModel(api, session)
        var result: Boolean? = null
        // A device without an id fails on the spot: the callback already has false when the next
        // line runs, with no looper idling.
        vm.unbindDevice(Device(deviceCode = "MZ-0")) { result = it }
        assertEquals(false, result)
        assertEquals("设备信息缺失", ToastCenter.message.value)
        vm.unbindDevice(Device(id = "d1", deviceCode = "MZ-1", name = "阅读器")) { result = it }
        idleUntil { result == true }
        assertEquals("已解绑阅读器", ToastCenter.message.value)
        // The unbind went out as a DELETE on the device's id.
        assertTrue("DELETE /app/v1/devices/d1" in drain())
    }
}
