/*
 * Checks library rules against a MockWebServer: EPD bitmap decoding, the query parameters each
 * tab, search and browse filter sends, how pushing a set creates or patches a daily task, and that
 * a late set reply cannot replace a newer one. The dispatcher picks a body by URL path alone, so
 * every method on a path gets the same answer. The s1 reply can be held back by a latch that a
 * test swaps in before the request goes out. The helpers alternate between running the main
 * looper, where the view models launch their work, and short real-time waits for OkHttp to
 * deliver.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.util.AudioPlayer
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit.MILLISECONDS
import okhttp3.OkHttpClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val json = NetworkModule.provideJson()
    private val server = MockWebServer()
    private lateinit var api: MozhiApi
    private lateinit var session: SessionStore
    private lateinit var client: OkHttpClient
    /**
     * A count of 0 lets await return at once. A test that needs the s1 reply delayed replaces this
     * with a count-1 latch, and the dispatcher reads the field when each request arrives.
     */
    private var holdFirstSet = CountDownLatch(0)

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // encodedPath leaves out the query string, so /sets/s1?childId=c1 still matches
                // the endsWith checks below.
                val path = request.requestUrl!!.encodedPath
                return MockResponse().setBody(
                    when {
                        path.endsWith("/library") -> """{"sets":[],"total":0}"""
                        // await runs on the server's thread, so only this one response stalls
                        // while the app keeps running.
                        path.endsWith("/sets/s1") -> holdFirstSet.await().let { """{"set":{"id":"s1","title":"T"},"cards":[]}""" }
                        path.endsWith("/sets/s2") -> """{"set":{"id":"s2","title":"U"},"cards":[]}"""
                        // This branch matches both the POST to children/c1/tasks and the PATCH to
                        // tasks/t1. Paths such as /app/v1/me fall through to an empty object.
                        path.contains("/tasks") -> """{"task":{"id":"t1","title":"T"}}"""
                        else -> "{}"
                    },
                )
            }
        }
        server.start()
        val tokens = TokenStore(context)
        // Kept as a field so a test can watch the running-call count of its dispatcher.
        client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(MozhiApi::class.java)
        session = SessionStore(context, json).apply { currentChildId = "c1" }
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the main looper until the next request reaches the server. */
    private fun next(): RecordedRequest {
        // Up to 100 rounds of looper idling plus a 20 ms wait, about two seconds in total, before
        // failing with no request.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            server.takeRequest(20, MILLISECONDS)?.let { return it }
        }
        error("no request")
    }

    private fun noRequest() {
        shadowOf(Looper.getMainLooper()).idle()
        // idle runs only tasks that are already due and does not move virtual time, so a pending
        // debounce stays pending here.
        assertNull(server.takeRequest(100, MILLISECONDS))
    }

    /**
     * A parameter missing from the map was not sent. Map equality ignores order, so only the set
     * of parameters and their values matter.
     */
    private fun query(r: RecordedRequest): Map<String, String?> =
        r.requestUrl!!.let { url -> url.queryParameterNames.associateWith { url.queryParameter(it) } }

    private fun until(cond: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("state never settled")
    }

    @Test
    fun epdDecodesRowsMostSignificantBitFirstAndRejectsBadData() {
        // 10 x 2: row bytes 2; row 0 sets x=0 and x=9, row 1 sets x=7.
        val epd = byteArrayOf('E'.code.toByte(), 'P'.code.toByte(), 0, 0, 10, 0, 2, 0, 0x80.toByte(), 0x40, 0x01, 0x00)
        val bmp = EpdDecoder.decode(epd)!!
        assertEquals(listOf(10, 2), listOf(bmp.width, bmp.height))
        val black = 0xFF1A1A1A.toInt()
        // Set bits come back as opaque 0xFF1A1A1A and clear bits as 0, as the neighbouring pixels
        // at (1,0) and (8,1) show.
        assertEquals(listOf(black, 0, black, black, 0), listOf(bmp.getPixel(0, 0), bmp.getPixel(1, 0), bmp.getPixel(9, 0), bmp.getPixel(7, 1), bmp.getPixel(8, 1)))
        // A changed first byte and a buffer one byte short both make decode return null.
        assertNull(EpdDecoder.decode(epd.copyOf().also { it[0] = 'X'.code.toByte() }))
        assertNull(EpdDecoder.decode(epd.copyOf(epd.size - 1)))
    }

    @Test
    fun libraryQueriesFollowTabSearchAndFilters() {
        val vm = LibraryViewModel(api, session, DiskCache(context, json))
        vm.onAppear()
        // The recommend tab sends the child id. The mine tab sends scope alone. A subject tab such
        // as math adds subject and sort=hot.
        assertEquals(mapOf("scope" to "recommend", "childId" to "c1"), query(next()))
        vm.selectTab("mine")
        assertEquals(mapOf("scope" to "mine"), query(next()))
        vm.selectTab("math")
        assertEquals(mapOf("scope" to "all", "subject" to "math", "sort" to "hot", "childId" to "c1"), query(next()))
        // Keystrokes 200 ms apart restart the 350 ms wait; one request goes out for the last query.
        vm.onQueryChange("a")
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
        vm.onQueryChange("ab")
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
        vm.onQueryChange("abc")
        // The wait restarts at abc, so after 300 ms nothing has gone out yet. Another 50 ms
        // reaches 350 ms, and then the single request is sent.
        ShadowLooper.idleMainLooper(300, MILLISECONDS)
        noRequest()
        ShadowLooper.idleMainLooper(50, MILLISECONDS)
        // The search request leaves out the subject and sort that the math tab had added.
        assertEquals(mapOf("scope" to "all", "q" to "abc", "childId" to "c1"), query(next()))
        noRequest()

        val browse = LibraryBrowseViewModel(
            SavedStateHandle(mapOf("tag" to "公式", "segment" to "k12", "stage" to "junior")), api, session,
        )
        browse.onAppear()
        assertEquals(
            mapOf("scope" to "all", "segment" to "k12", "stage" to "junior", "tag" to "公式", "sort" to "hot", "childId" to "c1"),
            query(next()),
        )
        // Leaving k12 drops the stage filter.
        browse.selectSegment("adult")
        assertEquals(mapOf("scope" to "all", "segment" to "adult", "tag" to "公式", "sort" to "hot", "childId" to "c1"), query(next()))
    }

    @Test
    fun pushCreatesADailyTaskAndCardsPerDayPatchesOrPosts() {
        fun loaded(): LibrarySetViewModel = LibrarySetViewModel(api, session, AudioPlayer(context)).also { vm ->
            vm.onAppear("s1")
            assertEquals("/app/v1/me", next().path)
            assertEquals("/app/v1/sets/s1?childId=c1", next().path)
            until { !vm.ui.value.loading && !vm.ui.value.scheduling }
        }
        fun assertCall(line: String, body: String) = next().let {
            assertEquals(line, "${it.method} ${it.path}")
            assertEquals(body, it.body.readUtf8())
        }

        val vm = loaded()
        vm.push()
        // With no task yet, push posts a daily task with the default count of 10 cards.
        assertCall("POST /app/v1/children/c1/tasks", """{"setId":"s1","scheduleType":"daily","dailyCount":10}""")
        until { vm.ui.value.schedule?.id == "t1" }
        // With a task: the daily count is patched, then the set reloads.
        vm.updateSchedule(20)
        assertCall("PATCH /app/v1/tasks/t1", """{"dailyCount":20}""")
        // A /me request may arrive in between, so requests are skipped until the set reload shows
        // up.
        assertEquals("/app/v1/sets/s1?childId=c1", generateSequence { next().path }.first { it != "/app/v1/me" })
        until { !vm.ui.value.scheduling }

        // Without a task: changing cards per day creates one.
        loaded().updateSchedule(5)
        // The mocked set reply never carries a task, so the fresh view model has nothing to patch
        // and posts a new task with 5 instead.
        assertCall("POST /app/v1/children/c1/tasks", """{"setId":"s1","scheduleType":"daily","dailyCount":5}""")
    }

    @Test
    fun aLateReplyForTheSetOpenedFirstLeavesTheNewerSetShown() {
        // From here on, the s1 reply blocks in the dispatcher until countDown is called.
        holdFirstSet = CountDownLatch(1)
        val vm = LibrarySetViewModel(api, session, AudioPlayer(context))
        vm.onAppear("s1")
        // The s1 request has reached the server, but its reply is still held back when s2 is
        // opened.
        assertEquals("/app/v1/sets/s1?childId=c1", generateSequence { next().path }.first { it != "/app/v1/me" })
        vm.onAppear("s2")
        until { vm.ui.value.set?.id == "s2" }
        holdFirstSet.countDown()
        // No running calls means the held s1 reply has been delivered. The idle that follows runs
        // anything it posted to the main looper before the check.
        until { client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("s2", vm.ui.value.set?.id)
    }
}
