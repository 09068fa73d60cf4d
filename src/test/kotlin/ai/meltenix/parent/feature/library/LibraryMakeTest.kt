/*
 * Tests set making by running the draft and candidate view models against a MockWebServer, using
 * the app's own Retrofit and OkHttp setup, and also tests the plain text parser. Requests run on
 * OkHttp threads, but results land on the Robolectric main looper, so any test that waits on a
 * callback or on UI state drives that looper through idleUntil. Refusals are read from
 * ToastCenter's latest message. Afterwards the recorded requests are drained to prove which calls
 * reached the server.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.MagicNoteItem
import ai.meltenix.parent.data.model.MagicNotesResponse
import ai.meltenix.parent.data.model.SetDraft
import ai.meltenix.parent.data.model.SetDraft.DraftCard
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.components.ToastCenter
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** Making sets: text import parsing, the publish rules, candidate toggling and adoption. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryMakeTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()
    private val json = NetworkModule.provideJson()
    /**
     * The server starts while the instance is being built, because the api property below calls
     * server.url. The dispatcher answers only the set-create path and the c1 task-create path, and
     * returns 500 for any other path.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/app/v1/sets" -> MockResponse().setBody("""{"set":{"id":"s1","title":"T"}}""")
                "/app/v1/children/c1/tasks" -> MockResponse().setBody("""{"task":{"id":"t1","title":"T"}}""")
                else -> MockResponse().setResponseCode(500)
            }
        }
        start()
    }
    /**
     * Requests pass through the same interceptors and JSON converter as in the app, so the request
     * bodies asserted later are the real serialized form.
     */
    private val api: MozhiApi = TokenStore(context).let { tokens ->
        Retrofit.Builder().baseUrl(server.url("/"))
            .client(NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json)))
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build().create(MozhiApi::class.java)
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the main looper (where viewModelScope lives) until [done] holds. */
    private fun idleUntil(done: () -> Boolean) {
        // Each round advances 100 ms of virtual looper time, then sleeps 10 ms of real time so
        // network threads can post their results. After 5 s of wall time the loop stops and the
        // final assertTrue fails the test.
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        assertTrue(done())
    }

    @Test
    fun parseImportReadsGoodAndMessyText() {
        // Only the first two separators split a line, whether they are ASCII or full-width commas.
        // The second line gives front ice cream and the back after the full-width comma.
        // Everything after the next comma, including its inner comma and the tab, becomes the
        // example.
        val good = parseImport("apple, 苹果\nice cream，冰淇淋, Ice cream melts, fast.\tok")
        assertEquals(listOf("apple" to "苹果", "ice cream" to "冰淇淋"), good.map { it.front to it.back })
        assertEquals(listOf("", "Ice cream melts, fast.\tok"), good.map { it.example })

        // CRLF endings and blank lines are skipped and sides are trimmed. The line with an empty
        // front is dropped, a trailing comma leaves the back empty, and a tab splits like a comma.
        val messy = parseImport("\r\n  word only  \r\n\n, 无词\napple,\n\tpear\t梨\r")
        assertEquals(listOf("word only" to "", "apple" to "", "pear" to "梨"), messy.map { it.front to it.back })
    }

    @Test
    fun publishNeedsBothSidesAndSendsTheSchedule() {
        val session = SessionStore(context, json).apply { currentChildId = "c1" }
        val vm = DraftViewModel(api, session)
        var done = false

        vm.setDraft(SetDraft(title = "T", cards = listOf(DraftCard(front = "apple", back = " "))))
        // The only card has a blank back, so publish stops before any request. The toast is
        // already set when publish returns, which is why the message is read at once.
        vm.publish(2, 0) { done = true }
        assertEquals("至少完成一张卡片的正反面", ToastCenter.message.value)

        vm.setDraft(SetDraft(title = "T", cards = listOf(DraftCard(front = "apple", back = "苹果"), DraftCard(front = "x"))))
        // The same arguments, 2 and 0, produce the task body checked below: a daily schedule with
        // dailyCount 20 for the set id s1 returned by the create call.
        vm.publish(2, 0) { done = true }
        idleUntil { done }
        // takeRequest with a zero timeout returns null once the queue is empty, which ends the
        // sequence, so every recorded request is collected.
        val requests = generateSequence { server.takeRequest(0, TimeUnit.SECONDS) }.toList()
        // Only the second publish reached the server, with the complete card alone.
        val sets = requests.filter { it.path == "/app/v1/sets" }.map { it.body.readUtf8() }
        assertEquals(1, sets.size)
        assertTrue(sets[0].contains("\"front\":\"apple\"") && !sets[0].contains("\"front\":\"x\""))
        assertEquals(
            """{"setId":"s1","scheduleType":"daily","dailyCount":20}""",
            requests.single { it.path == "/app/v1/children/c1/tasks" }.body.readUtf8(),
        )
    }

    @Test
    fun tagsAreTrimmedUniqueAndThreeAtMost() {
        val vm = DraftViewModel(api, SessionStore(context, json))
        // " 期末 " trims to a duplicate of the first tag, the empty string is ignored, and the
        // fourth distinct tag is rejected with a toast.
        listOf(" 期末 ", "期末", "", "水果", "单词", "第四").forEach(vm::addTag)
        assertEquals(listOf("期末", "水果", "单词"), vm.current().tags)
        assertEquals("最多添加 3 个标签", ToastCenter.message.value)
    }

    @Test
    fun candidatesToggleAndAdoptTheCheckedOnes() {
        val vm = ImportCandidateViewModel(api)
        // Item b is built unsuggested, so only a and c start checked, which gives the count of 2.
        vm.recognize {
            MagicNotesResponse(
                items = listOf(MagicNoteItem("a", "1"), MagicNoteItem("b", suggested = false), MagicNoteItem("c", "3")),
                suggestedTitle = "Unit 5",
            )
        }
        idleUntil { vm.ui.value.phase == ImportPhase.Result }
        val (a, b, _) = vm.ui.value.items
        assertEquals(2, vm.ui.value.checkedCount)

        // Unchecking a and checking b leaves b and c checked. They are adopted in list order, with
        // the suggested title and source magic.
        vm.toggle(a.id)
        vm.toggle(b.id)
        val draft = vm.adoptDraft()!!
        assertEquals(listOf("b", "c"), draft.cards.map { it.front })
        assertEquals("Unit 5" to "magic", draft.title to draft.source)

        // items is read once, so the loop unchecks every card that was checked at that moment.
        // With none checked, adoptDraft returns null and shows its warning.
        vm.ui.value.items.forEach { if (it.checked) vm.toggle(it.id) }
        assertNull(vm.adoptDraft())
        assertEquals("至少勾选一张", ToastCenter.message.value)
    }
}
