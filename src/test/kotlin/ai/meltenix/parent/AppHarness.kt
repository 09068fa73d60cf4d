package ai.meltenix.parent

import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AppConfig
import ai.meltenix.parent.stubs.BackendStub
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.stubs.ReaderDeviceStub
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.content.FileProvider
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/** The stand-ins, started once per test JVM; the app's settings point at them. */
object StandIns {
    val backend: BackendStub = BackendStub.start()
    val reader: ReaderDeviceStub = ReaderDeviceStub.start(backend)

    /** Points the app's settings at the stand-ins (an earlier test may have pointed them elsewhere). */
    fun pointAppHere() {
        System.setProperty(AppConfig.BASE_URL_PROPERTY, backend.url)
        System.setProperty("mozhi.portalUrl", reader.portalUrl)
    }
}

/**
 * Outer rule for tests that launch MainActivity: the stand-ins are up and no session, toast or
 * file-provider root is left from an earlier test (these outlive a test), then [prepare] may set
 * up a session.
 */
class FreshApp(private val prepare: (Context) -> Unit = {}) : ExternalResource() {
    override fun before() {
        StandIns.pointAppHere()
        ToastCenter.clear()
        // FileProvider keeps each authority's roots statically, and every test has a cache dir of its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The old token is cleared before [prepare], so any session the test finds is one that
        // [prepare] saved.
        TokenStore(context).clear()
        prepare(context)
    }
}

/** Every text on screen, in tree order. */
fun ComposeTestRule.visibleTexts(): List<String> =
    onAllNodes(SemanticsMatcher("has text") { SemanticsProperties.Text in it.config }, useUnmergedTree = true)
        .fetchSemanticsNodes()
        .flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }

/** Signs a parent in on the backend stand-in as the app would, and returns the bearer token. */
fun signIn(phone: String): String {
    // This is a plain client with none of the app's interceptors, so no token from TokenStore is
    // sent with these calls.
    val http = OkHttpClient()
    fun post(path: String, body: String) = http.newCall(
        Request.Builder().url(StandIns.backend.url + path).post(body.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { it.body!!.string() }
    post("app/v1/auth/send-code", """{"phone":"$phone"}""")
    val code = StandIns.backend.smsCodes.getValue(phone)
    val login = post("app/v1/auth/login", """{"phone":"$phone","code":"$code","timezone":"Asia/Shanghai"}""")
    return Json.parseToJsonElement(login).jsonObject.getValue("token").jsonPrimitive.content
}

/**
 * Waits (in real time, for the stand-ins' answers) until [text] is on screen. Each poll also moves
 * the main looper's clock on, so the app's own delays on the main dispatcher run.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000) {
    waitUntil(timeoutMillis) {
        // Without this the paused main looper never reaches the app's delayed work, and the text
        // never shows.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        onAllNodes(hasText(text, substring = substring), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    }
}
