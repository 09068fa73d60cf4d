/*
 * Tests updates at two levels: AppViewModel's launch-time check against a MockWebServer reply, and
 * AppUpdater.download against bytes served the same way. launchWith queues one release reply,
 * builds a fresh API and view model, and waits until the check request has arrived and every call
 * has finished. Each call to it therefore acts as a new launch, and all launches share the same
 * SessionStore. The download test runs in runBlocking and checks the saved file and the progress
 * callback. It also checks the IOException messages for a wrong checksum and an HTTP error.
 */
package ai.meltenix.parent.feature.update

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.AppViewModel
import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppUpdateTest {
    private val server = MockWebServer()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val json = NetworkModule.provideJson()
    private val tokens = TokenStore(context)
    private val session = SessionStore(context, json)
    private val client: OkHttpClient =
        NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
    private val updater = AppUpdater(context)

    @Before
    fun setUp() = server.start()

    @After
    fun tearDown() = server.shutdown()

    /**
     * Idles the main looper up to 3000 times with 5 ms sleeps and returns as soon as done holds;
     * otherwise it fails.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        error("timed out")
    }

    /** A fresh AppViewModel whose launch-time update check got [release] as the answer. */
    private fun launchWith(release: String): AppViewModel {
        // Queued before the model exists, because constructing the model sends the check.
        server.enqueue(MockResponse().setBody(release))
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(MozhiApi::class.java)
        val model = AppViewModel(tokens, session, api, updater)
        // Blocks until the check request reaches the server.
        server.takeRequest()
        // Then waits for OkHttp to finish and idles the looper once more so the reply is applied
        // to the model.
        waitFor { client.dispatcher.runningCallsCount() == 0 }
        shadowOf(Looper.getMainLooper()).idle()
        return model
    }

    @Test
    fun laterRemembersTheVersionButAForcedUpdateStays() {
        val soft = """{"hasUpdate":true,"versionName":"1.1.0","mode":"store"}"""
        val first = launchWith(soft)
        waitFor { first.pendingUpdate.value != null }
        assertEquals("1.1.0", first.pendingUpdate.value?.versionName)
        // Later on a soft update hides it and stores its version, so the next launch with the same
        // version shows nothing.
        first.laterUpdate()
        assertNull(first.pendingUpdate.value)
        assertEquals("1.1.0", session.getIgnoredUpdateVersion())
        assertNull(launchWith(soft).pendingUpdate.value)

        // Same version but forced: the ignored version does not hide it, and laterUpdate leaves it
        // pending.
        val forced = launchWith("""{"hasUpdate":true,"forceUpdate":true,"versionName":"1.1.0","mode":"apk"}""")
        waitFor { forced.pendingUpdate.value != null }
        forced.laterUpdate()
        assertNotNull(forced.pendingUpdate.value)
    }

    @Test
    fun downloadChecksStatusAndSha256() = runBlocking {
        val body = "apk-bytes".repeat(1000)
        // Hex SHA-256 of the body, passed to download as the expected checksum.
        val sum = MessageDigest.getInstance("SHA-256").digest(body.toByteArray())
            .joinToString("") { "%02X".format(it) }
        val url = server.url("/app.apk").toString()
        server.enqueue(MockResponse().setBody(body))
        var progress = 0f
        val file = updater.download(url, sum) { progress = it }
        assertEquals(body, file.readText())
        // Progress ends at exactly 1 for a complete download.
        assertEquals(1f, progress)

        server.enqueue(MockResponse().setBody(body))
        // Prefixing 00 and taking 64 characters shifts the hex, giving a wrong checksum of the
        // right length.
        val bad = runCatching { updater.download(url, "00$sum".take(64)) {} }.exceptionOrNull()
        assertEquals("安装包校验失败，请重试", (bad as IOException).message)
        // After the failed check the earlier file no longer exists.
        assertFalse(file.exists())

        server.enqueue(MockResponse().setResponseCode(404))
        // A 404 surfaces as an exception whose message carries the status code.
        assertEquals("下载失败（404），请重试", runCatching { updater.download(url, sum) {} }.exceptionOrNull()?.message)
    }
}
