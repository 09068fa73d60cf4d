/*
 * Tests TodayViewModel and TasksViewModel on a real Retrofit MozhiApi built with the app's OkHttp
 * client and interceptors, served by a MockWebServer dispatcher. The dispatcher builds its JSON
 * from mutable fields that each test changes between loads. It answers 500 when tasksBody gives
 * null and 404 for any path it does not know. Requests run on OkHttp threads while view-model
 * state is applied on Robolectric's main looper, so awaitUntil idles that looper in a loop until a
 * condition holds. Setup sets the default time zone to UTC so clock labels made from UTC instants
 * are fixed, and tearDown restores the saved zone.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.di.NetworkModule
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** Today and tasks view models on the real API layer against a MockWebServer stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TodayRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val json = NetworkModule.provideJson()
    private val server = MockWebServer()
    private val session = SessionStore(context, json)
    private lateinit var api: MozhiApi
    /**
     * Saved so tearDown can restore the JVM-wide default after setUp replaces it.
     */
    private val zone = TimeZone.getDefault()

    // The stand-in's data; each test sets what it needs.
    private var childIds = listOf("c1", "c2")
    /**
     * nextSyncAt is 20:30 UTC, which shows as the 20:30 label because setUp sets the zone to UTC.
     */
    private var device = """{"bound":true,"nextSyncAt":"2026-01-01T20:30:00Z"}"""
    /**
     * Invoked on each tasks request, so a test can change the answer between loads.
     */
    private var tasksBody: () -> String? = { "[]" } // null: the request fails
    /**
     * Last status sent in a PATCH to t1; a tasksBody that reads it makes the reloaded list reflect
     * the change.
     */
    private var status = "running"
    /**
     * Raw PATCH bodies sent to t1, in arrival order.
     */
    private val patches = mutableListOf<String>()
    /**
     * A count of 0 never blocks; a test swaps in a count of 1 to stall c2's today reply until
     * countDown.
     */
    private var holdSecondChild = CountDownLatch(0)
    private lateinit var client: OkHttpClient

    @Before
    fun setUp() {
        // Set before any request so time labels come out in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                val body = when {
                    // One child per id, named 孩子 plus the id, so c2 becomes 孩子c2.
                    path == "/app/v1/me" -> """{"user":{"id":"u1"},"family":{"id":"f1"},"children":[${
                        childIds.joinToString(",") { """{"id":"$it","name":"孩子$it"}""" }}]}"""
                    // Checked before the general /today branch; it blocks the server thread on the
                    // latch, and c2's day has no device.
                    path.endsWith("/c2/today") -> holdSecondChild.await().let { """{"learned":7,"total":10}""" }
                    path.endsWith("/today") -> """{"learned":3,"total":10,"device":$device}"""
                    path == "/app/v1/children/c1/tasks" ->
                        """{"tasks":${tasksBody() ?: return MockResponse().setResponseCode(500)}}"""
                    path == "/app/v1/tasks/t1" -> {
                        val sent = request.body.readUtf8()
                        patches += sent
                        // Records the body and keeps its status, so a later tasks load can read
                        // the new status.
                        status = json.parseToJsonElement(sent).jsonObject["status"]!!.jsonPrimitive.content
                        """{"task":{"id":"t1","title":"古诗","status":"$status"}}"""
                    }
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        val tokens = TokenStore(context)
        // Kept in a field so a test can read its dispatcher's running call count.
        client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(MozhiApi::class.java)
        // Each test starts with no stored child in the session.
        session.clear()
    }

    @After
    fun tearDown() {
        server.shutdown()
        TimeZone.setDefault(zone)
    }

    /**
     * Polls the condition and idles the main looper on each round so posted results are applied;
     * fails after about five seconds.
     */
    private fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    /**
     * Starts a load and returns the state once loading has turned false.
     */
    private fun TodayViewModel.loaded(): TodayUiState {
        load()
        awaitUntil { !ui.value.loading }
        return ui.value
    }

    @Test
    fun currentChildIsTheStoredOneUntilItIsRemoved() {
        val vm = TodayViewModel(api, session, DiskCache(context, json))
        session.currentChildId = "c2"
        // The stored c2 is used because it is among the family's children.
        assertEquals("孩子c2", vm.loaded().currentChild?.name)
        // With c2 removed, the next load falls back to c1 and writes c1 back to the session.
        childIds = listOf("c1")
        val state = vm.loaded()
        assertEquals("c1", state.currentChildId)
        assertEquals("c1", session.currentChildId)
        childIds = emptyList()
        // With no children the state equals the default one with loading off.
        assertEquals(TodayUiState(loading = false), vm.loaded())
    }

    @Test
    fun aLateReplyForAnEarlierSwitchLeavesTheCurrentChildsDay() {
        val vm = TodayViewModel(api, session, DiskCache(context, json))
        session.currentChildId = "c1"
        vm.loaded()
        // From here on, c2's today request blocks in the dispatcher until the latch counts down.
        holdSecondChild = CountDownLatch(1)
        vm.switchChild("c2")
        // Switch to c2, then straight back to c1; c1's load completes while c2's reply is still
        // held.
        vm.switchChild("c1")
        awaitUntil { !vm.ui.value.loading }
        holdSecondChild.countDown()
        // c2's reply goes on to fetch c2's tasks; wait until no call runs and the looper is idle.
        awaitUntil { client.dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
        assertEquals("c1", vm.ui.value.currentChildId)
        // c1's learned count is 3 and c2's would be 7, so 3 shows the late reply did not replace
        // c1's day.
        assertEquals(3, vm.ui.value.today?.learned)
    }

    @Test
    fun syncStatusAndLabel() {
        val vm = TodayViewModel(api, session, DiskCache(context, json))
        session.currentChildId = "c1"
        val bound = device
        // Two tasks, the second unsynced; its closing brace is left open so a case can add a
        // per-task nextSyncAt before closing it.
        val unsynced = """{"id":"t1","title":"a","synced":true},{"id":"t2","title":"b","synced":false"""
        // An unbound device gives Unbound; a failed tasks request and all-synced tasks both give
        // Synced; an unsynced task gives Pending, labelled with the device's 20:30 unless the task
        // carries its own 21:15.
        for ((setting, tasks, expected) in listOf(
            Triple("""{"bound":false}""", "[]", TodaySyncState(TodaySyncStatus.Unbound)),
            Triple(bound, null, TodaySyncState(TodaySyncStatus.Synced)),
            Triple(bound, """[{"id":"t1","title":"a","synced":true}]""", TodaySyncState(TodaySyncStatus.Synced)),
            Triple(bound, "[$unsynced}]", TodaySyncState(TodaySyncStatus.Pending, "20:30")),
            Triple(bound, """[$unsynced,"nextSyncAt":"2026-01-01T21:15:00Z"}]""", TodaySyncState(TodaySyncStatus.Pending, "21:15")),
        )) {
            device = setting
            tasksBody = { tasks }
            assertEquals(expected, vm.loaded().sync)
        }
    }

    @Test
    fun toggleStatusPausesAndResumes() {
        session.currentChildId = "c1"
        // The body reads status on each request, so the reload after a PATCH shows the new status.
        tasksBody = { """[{"id":"t1","title":"古诗","status":"$status"}]""" }
        val vm = TasksViewModel(api, session)
        vm.loadOnResume()
        awaitUntil { vm.ui.value.tasks.isNotEmpty() }
        for (next in listOf("paused", "running")) {
            // The first toggle turns running into paused and the second turns it back, each PATCH
            // body holding only the status.
            vm.toggleStatus(vm.ui.value.tasks.single())
            awaitUntil { vm.ui.value.tasks.single().status == next }
            assertEquals("""{"status":"$next"}""", patches.last())
        }
        // Exactly one PATCH per toggle.
        assertEquals(2, patches.size)
    }
}
