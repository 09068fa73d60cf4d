/*
 * Tests the report screen's view model against a MockWebServer, using the app's own OkHttp
 * interceptors, JSON converter and on-disk stores, and also tests two pure helpers for level
 * colours and wrong-card meta lines. viewModel() installs a dispatcher that answers by path
 * suffix. settle() pumps the main looper until loading ends. Each test calls the view model,
 * settles, then reads the recorded requests in order with takeRequest. holdMonth is shared between
 * the server's dispatch thread and the test, so a month request can be held open while the test
 * switches back to week.
 */
package ai.meltenix.parent.feature.report

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.WrongCardItem
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.ink55
import ai.meltenix.parent.ui.theme.mist
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.CountDownLatch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportTest {
    private val server = MockWebServer()
    private val context: Application = ApplicationProvider.getApplicationContext()
    private val json = NetworkModule.provideJson()
    /**
     * A zero-count latch lets month requests through at once. A test swaps in a latch of one to
     * hold them. The dispatcher reads this property on every request, so reassigning it after
     * viewModel() still takes effect.
     */
    private var holdMonth = CountDownLatch(0)
    /**
     * Kept so a test can wait on this client's dispatcher until no call is running.
     */
    private lateinit var client: OkHttpClient

    @After
    fun tearDown() = server.shutdown()

    /** A view model on real stores whose API answers the children list with [childrenJson]. */
    private fun viewModel(childrenJson: String): ReportViewModel {
        // The bodies differ so a test can tell which reply reached the UI: week reports carry 0.5
        // and month reports carry 0.8.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                when {
                    request.path!!.endsWith("/children") -> childrenJson
                    // await() blocks the server's dispatch thread, not the test thread, so the
                    // month reply is only written after countDown().
                    request.path!!.endsWith("month") -> holdMonth.await().let { """{"masteryRate":0.8}""" }
                    else -> """{"masteryRate":0.5}"""
                },
            )
        }
        val tokens = TokenStore(context)
        // The auth and error interceptors share one TokenStore on the Robolectric context.
        client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(MozhiApi::class.java)
        // SessionStore and DiskCache write to the application context, so a second view model
        // built in the same test sees what the first one stored.
        return ReportViewModel(api, SessionStore(context, json), DiskCache(context, json))
    }

    /**
     * Idles the main looper every 10 ms for up to 5 seconds and stops once loading is false. On
     * timeout it returns quietly and the following assertions fail instead.
     */
    private fun settle(vm: ReportViewModel) {
        val end = System.currentTimeMillis() + 5000
        do { ShadowLooper.idleMainLooper(); Thread.sleep(10) } while (vm.ui.value.loading && System.currentTimeMillis() < end)
    }

    @Test
    fun levelColorBands() {
        // Worked mapping: 0 gives mist, 1 gives ink25, 2 gives ink55, and 3, 9 and even -1 all
        // give ink.
        assertEquals(listOf(mist, ink25, ink55, ink, ink, ink), listOf(0, 1, 2, 3, 9, -1).map(::reportLevelColor))
    }

    @Test
    fun wrongMetaLineJoinsTrimmedBackAndPhonetic() {
        // The back text is trimmed and joined to the phonetic with " · ". A blank phonetic drops
        // the separator, and a blank back with no phonetic yields null.
        assertEquals("猫 · /kæt/", wrongMetaLine(WrongCardItem("1", "cat", back = " 猫 ", phonetic = "/kæt/")))
        assertEquals("猫", wrongMetaLine(WrongCardItem("1", "cat", back = "猫", phonetic = "  ")))
        assertNull(wrongMetaLine(WrongCardItem("1", "cat", back = " ")))
    }

    @Test
    fun periodSwitchRequestsWeekThenMonth() {
        val vm = viewModel("""{"children":[{"id":"c1","name":"小宇"}]}""")
        vm.initialLoad(); settle(vm)
        // The children list is requested first, and the week report of the first child follows.
        assertEquals("/app/v1/children", server.takeRequest().path)
        assertEquals("/app/v1/children/c1/report?period=week", server.takeRequest().path)
        assertEquals("小宇", vm.ui.value.childName)
        assertEquals(0.5, vm.ui.value.report!!.masteryRate, 0.0)
        vm.switchPeriod(1); settle(vm)
        // Switching to the same period twice sends one month request, so the server sees three
        // requests in all: children, week and month.
        vm.switchPeriod(1); settle(vm)
        assertEquals("/app/v1/children/c1/report?period=month", server.takeRequest().path)
        assertEquals(3, server.requestCount)
        assertEquals(1, vm.ui.value.periodIndex)
    }

    @Test
    fun aLateMonthReplyLeavesTheWeekReportAndItsCache() {
        val vm = viewModel("""{"children":[{"id":"c1","name":"小宇"}]}""")
        vm.initialLoad(); settle(vm)
        // The latch is replaced only after the initial load, so only the month request started by
        // switchPeriod(1) blocks.
        holdMonth = CountDownLatch(1)
        vm.switchPeriod(1)
        vm.switchPeriod(0); settle(vm)
        holdMonth.countDown()
        // Loops until OkHttp has no running call, so the held month reply has been delivered. The
        // final idle then runs any work it posted to the main thread.
        do { ShadowLooper.idleMainLooper(); Thread.sleep(5) } while (client.dispatcher.runningCallsCount() > 0)
        ShadowLooper.idleMainLooper()
        // The week value 0.5 stays, not the late month value 0.8.
        assertEquals(0.5, vm.ui.value.report!!.masteryRate, 0.0)
        // A new view model opens on the week cache.
        assertEquals(0.5, viewModel("""{"children":[]}""").ui.value.report!!.masteryRate, 0.0)
    }

    @Test
    fun noChildStateWithoutAReportRequest() {
        // ToastCenter is process-wide state, so it is cleared before checking the message this
        // test expects.
        ToastCenter.clear()
        val vm = viewModel("""{"children":[]}""")
        vm.initialLoad(); settle(vm)
        assertTrue(vm.ui.value.noChild)
        assertTrue(vm.ui.value.didLoad)
        assertEquals("尚未选择孩子", ToastCenter.message.value)
        // Only the children request was made; no report was asked for.
        assertEquals(1, server.requestCount)
    }
}
