/*
 * Exercises the OkHttp client that NetworkModule builds with AuthInterceptor and ErrorInterceptor
 * against a local MockWebServer, and checks AppConfig.absoluteURL. Each test saves or clears a
 * token in TokenStore, enqueues canned responses and sends a GET through call(). call() wraps
 * whatever the request throws in a Result, so a test can cast the failure to ApiError. expires()
 * starts listening on AuthEvents.sessionExpired before the call runs, which lets a test see
 * whether the call ended the session.
 */
package ai.meltenix.parent.data.api

import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The interceptors as NetworkModule chains them, against a MockWebServer. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiLayerTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own server and
     * responses queued in one test never reach another.
     */
    private val server = MockWebServer()
    private lateinit var tokens: TokenStore
    private lateinit var client: OkHttpClient

    @Before
    fun setUp() {
        server.start()
        // The interceptors and the assertions share this store: tests save or clear tokens here
        // and read currentToken after an error.
        tokens = TokenStore(ApplicationProvider.getApplicationContext())
        val json = NetworkModule.provideJson()
        client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Every call goes to /app/v1/me, and runCatching turns anything execute throws into a failed
     * Result instead of failing the test.
     */
    private fun call(): Result<String> = runCatching {
        client.newCall(Request.Builder().url(server.url("/app/v1/me")).build()).execute().use { it.body!!.string() }
    }

    /** Runs [block] and tells whether AuthEvents announced an expired session meanwhile. */
    private fun expires(block: () -> Unit): Boolean = runBlocking {
        // UNDISPATCHED runs the coroutine at once up to its first suspension, so first() is
        // already collecting before block runs. With the default start, runBlocking's single
        // thread would only start it after block returned, and if the flow does not replay, the
        // emission would be missed.
        val seen = async(start = CoroutineStart.UNDISPATCHED) {
            // If nothing arrives within 1000 ms the result is null, and expires() returns false.
            withTimeoutOrNull(1000) { AuthEvents.sessionExpired.first() }
        }
        block()
        seen.await() != null
    }

    @Test
    fun bearerHeaderOnlyWithAToken() {
        tokens.save("tok-1")
        server.enqueue(MockResponse().setBody("{}"))
        server.enqueue(MockResponse().setBody("{}"))
        // Two responses are queued for two calls, one made with a token and one made after
        // clear(); takeRequest returns them in that order.
        call().getOrThrow()
        tokens.clear()
        call().getOrThrow()
        val first = server.takeRequest()
        assertEquals("Bearer tok-1", first.getHeader("Authorization"))
        assertEquals("application/json", first.getHeader("Accept"))
        // After clear() the request carries no Authorization header at all.
        assertNull(server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun sessionExpiresOn401AndOnUnknownUser() {
        // A plain 401 and a 404 whose message says the user is unknown must both end the session.
        // A 404 with the same code and a different message keeps it (see the next test), so the
        // difference rests on the message text. Each round saves a token again so that the clear
        // can be observed again.
        for (response in listOf(
            MockResponse().setResponseCode(401),
            MockResponse().setResponseCode(404).setBody("""{"error":{"code":"NOT_FOUND","message":"用户不存在"}}"""),
        )) {
            tokens.save("tok-2")
            server.enqueue(response)
            var error: ApiError? = null
            val expired = expires { error = call().exceptionOrNull() as ApiError }
            assertEquals(true, expired)
            assertNull(tokens.currentToken)
            // status is a line such as "HTTP/1.1 401 Client Error", so the second word gives 401
            // and then 404, and the ApiError must carry that number.
            assertEquals(response.status.split(" ")[1].toInt(), error!!.httpStatus)
        }
    }

    @Test
    fun otherErrorsKeepTheSessionAndCarryTheServerText() {
        tokens.save("tok-3")
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"error":{"code":"NOT_FOUND","message":"设备未上线"}}"""))
        // This body is not JSON, so the error falls back to code HTTP_500 and a fixed message that
        // contains the status.
        server.enqueue(MockResponse().setResponseCode(500).setBody("<html>oops</html>"))
        var notFound: ApiError? = null
        assertEquals(false, expires { notFound = call().exceptionOrNull() as ApiError })
        assertEquals("NOT_FOUND", notFound!!.code)
        assertEquals("设备未上线", notFound!!.message)
        val generic = call().exceptionOrNull() as ApiError
        assertEquals("HTTP_500", generic.code)
        assertEquals("请求失败（500），请稍后重试", generic.message)
        assertEquals("tok-3", tokens.currentToken)
    }

    @Test
    fun unreachableServerIsANetworkError() {
        // Once the server is shut down, the connection fails before any response exists, so the
        // error has CODE_NETWORK and httpStatus 0.
        server.shutdown()
        val error = call().exceptionOrNull() as ApiError
        assertEquals(ApiError.CODE_NETWORK, error.code)
        assertEquals(0, error.httpStatus)
    }

    @Test
    fun absoluteUrlResolvesAgainstTheBase() {
        // An empty string gives null and an absolute URL passes through unchanged. A single
        // leading slash is dropped, so "/files/a.epd" and "files/a.epd" both resolve to base +
        // "files/a.epd". "//x.png" loses only one slash and becomes base + "/x.png".
        val base = AppConfig.baseURL
        assertNull(AppConfig.absoluteURL(""))
        assertEquals("https://cdn.example/a.mp3", AppConfig.absoluteURL("https://cdn.example/a.mp3"))
        assertEquals(base + "files/a.epd", AppConfig.absoluteURL("/files/a.epd"))
        assertEquals(base + "files/a.epd", AppConfig.absoluteURL("files/a.epd"))
        assertEquals(base + "/x.png", AppConfig.absoluteURL("//x.png"))
    }
}
