package ai.meltenix.parent.feature

import ai.meltenix.parent.StandIns
import ai.meltenix.parent.signIn
import ai.meltenix.parent.stubs.ReaderDeviceStub
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A parent signed in on the backend stand-in, who sets up data through the app's API as plain HTTP. */
class FamilyOnBackend(phone: String) {
    /**
     * Each instance signs in at construction, so each holds a separate session for its phone.
     */
    val token = signIn(phone)
    private val http = OkHttpClient()

    /**
     * The status is not checked. Whatever body comes back is parsed as a JSON object, and a
     * non-JSON body throws.
     */
    fun call(method: String, path: String, body: String? = null): JsonObject = http.newCall(
        Request.Builder().url(StandIns.backend.url + "app/v1/" + path).header("Authorization", "Bearer $token")
            .method(method, body?.toRequestBody("application/json".toMediaType())).build()
    ).execute().use { Json.parseToJsonElement(it.body!!.string()).jsonObject }

    /** A child studying [sets] on a reader of its own, online; returns the child's id and the reader. */
    fun childWithReader(name: String, deviceCode: String, sets: List<String>): Pair<String, ReaderDeviceStub> {
        val id = call("POST", "children", """{"name":"$name","avatar":"墨","grade":3,"age":8,"textbook":"人教版","focus":["english_words"]}""")
            .getValue("child").jsonObject.getValue("id").jsonPrimitive.content
        // The caller owns the returned reader and must stop it.
        val reader = ReaderDeviceStub.start(StandIns.backend, deviceCode = deviceCode, online = true)
        call("POST", "devices/bind", """{"deviceCode":"$deviceCode","childId":"$id"}""")
        for (set in sets) call("POST", "children/$id/tasks", """{"setId":"$set","scheduleType":"daily","dailyCount":10}""")
        return id to reader
    }

    /**
     * OkHttp refuses a POST without a body, hence the empty one.
     */
    fun inviteCode(): String = call("POST", "family/invite", "").getValue("inviteCode").jsonPrimitive.content
}

/** Scrolls [text] into view, as a user would, and taps it. */
fun ComposeTestRule.scrollAndTap(text: String) { onNodeWithText(text).performScrollTo().performClick() }

/** Waits for the share chooser the app starts and returns the ACTION_SEND it wraps. */
fun ComposeTestRule.waitForShare(): Intent {
    var started: Intent? = null
    waitUntil(10_000) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        // nextStartedActivity removes the intent it returns, so each start is seen once.
        started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        started != null
    }
    // The app wraps its ACTION_SEND in a chooser, and the send intent is read from EXTRA_INTENT.
    assertEquals(Intent.ACTION_CHOOSER, started!!.action)
    return started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
}
