/*
 * Tests SetupViewModel and SetupBookScreen without the full app. The compose rule hosts a bare
 * ComponentActivity, and the view model talks to a MockWebServer through a plain OkHttpClient
 * without the app's interceptors. Replies are enqueued in the exact order the submits request
 * them, and reading the requests back with takeRequest checks that sequence. awaitTrue pumps the
 * main looper until its condition holds or 5 seconds pass.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.di.NetworkModule
import android.app.Application
import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SetupWizardTest {
    private val compose = createComposeRule()

    /** The compose rule's host activity, which the app manifest does not declare. */
    @get:Rule val rules: RuleChain = RuleChain.outerRule { base, _ ->
        val context = ApplicationProvider.getApplicationContext<Application>()
        // This runs as the outer rule, so the activity is registered before the compose rule
        // launches it.
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
        base
    }.around(compose)
    /**
     * Started at construction because the Retrofit base URL below needs its address.
     */
    private val server = MockWebServer().apply { start() }
    private val json = NetworkModule.provideJson()
    /**
     * The same store is handed to the view model, so the test can read the child id it saves.
     */
    private val session = SessionStore(ApplicationProvider.getApplicationContext(), json)
    private val vm = SetupViewModel(
        Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
            .build().create(MozhiApi::class.java),
        session,
    )

    @After
    fun tearDown() = server.shutdown()

    private fun awaitTrue(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            // Throws IllegalStateException once 5 seconds have passed without the condition
            // holding.
            check(System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun nextOnTheBookStepNeedsAFocusChoice() {
        compose.setContent {
            val ui by vm.ui.collectAsState()
            SetupBookScreen(vm, ui, onNext = {})
        }
        compose.onNodeWithText("下一步").assertIsEnabled()
        compose.onNodeWithText("英语单词").performClick() // the preset focus, now off
        compose.onNodeWithText("下一步").assertIsNotEnabled()
        compose.onNodeWithText("古诗文").performClick()
        compose.onNodeWithText("下一步").assertIsEnabled()
    }

    @Test
    fun firstSubmitCreatesTheChildAndItsTasksResubmitPatchesIt() {
        // Queue in request order: create returns id c9, the library returns three sets, two empty
        // task replies follow, and a patch reply comes last.
        server.enqueue(MockResponse().setBody("""{"child":{"id":"c9","name":"小宇"}}"""))
        server.enqueue(MockResponse().setBody("""{"sets":[{"id":"s1","title":"a"},{"id":"s2","title":"b"},{"id":"s3","title":"c"}]}"""))
        repeat(2) { server.enqueue(MockResponse().setBody("{}")) }
        server.enqueue(MockResponse().setBody("""{"child":{"id":"c9","name":"小墨"}}"""))
        // Worked inputs: a blank nickname becomes the default name. Avatar 1 is sent as the avatar
        // shown below, grade index 0 as grade 1, and textbook 2 as "oxford". Focus 3 adds "math"
        // to the preset "english_words".
        vm.setNickname("  ")
        vm.selectAvatar(1)
        vm.selectGrade(0)
        vm.selectTextbook(2)
        vm.toggleFocus(3)
        var done = 0
        vm.submitProfile { done++ }
        awaitTrue { done == 1 }

        val create = server.takeRequest()
        assertEquals("POST /app/v1/children", "${create.method} ${create.path}")
        assertEquals(
            """{"name":"小宇","avatar":"墨","grade":1,"textbook":"oxford","focus":["english_words","math"]}""",
            create.body.readUtf8(),
        )
        // The created child becomes the session's current child.
        assertEquals("c9", session.currentChildId)
        assertEquals("/app/v1/library?scope=recommend&childId=c9", server.takeRequest().path)
        // The library offered three sets, yet exactly two task POSTs follow.
        repeat(2) { assertEquals("POST /app/v1/children/c9/tasks", server.takeRequest().let { "${it.method} ${it.path}" }) }

        vm.setNickname("小墨")
        // With the child already created, a second submit sends one PATCH with the new name and
        // the same other fields. No library or task requests follow, so the total stays at 5.
        vm.submitProfile { done++ }
        awaitTrue { done == 2 }
        val patch = server.takeRequest()
        assertEquals("PATCH /app/v1/children/c9", "${patch.method} ${patch.path}")
        assertEquals(
            """{"name":"小墨","avatar":"墨","grade":1,"textbook":"oxford","focus":["english_words","math"]}""",
            patch.body.readUtf8(),
        )
        assertEquals(5, server.requestCount)
    }
}
