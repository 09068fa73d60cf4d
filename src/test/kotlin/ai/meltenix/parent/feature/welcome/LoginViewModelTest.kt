/*
 * Tests LoginViewModel on a real MozhiApi over MockWebServer, with the app's token store and
 * interceptors. Requests finish on OkHttp threads and state updates run on Robolectric's main
 * looper. waitFor therefore idles that looper while it polls, and idleFor moves the looper's clock
 * forward to run the resend countdown. Replies are queued in the order the test makes its calls.
 * requestCount confirms that calls refused by the input checks never reach the server.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.components.ToastCenter
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.time.Duration
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginViewModelTest {
    private val server = MockWebServer()
    private lateinit var tokens: TokenStore
    private lateinit var client: OkHttpClient
    private lateinit var model: LoginViewModel

    @Before
    fun setUp() {
        server.start()
        tokens = TokenStore(ApplicationProvider.getApplicationContext())
        val json = NetworkModule.provideJson()
        client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        model = LoginViewModel(
            Retrofit.Builder().baseUrl(server.url("/")).client(client)
                .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
                .create(MozhiApi::class.java),
            tokens,
        )
    }

    @After
    fun tearDown() = server.shutdown()

    /** Runs the main looper until [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(5)
        }
        error("timed out")
    }

    @Test
    fun phoneAndCodeChecksAndResendCooldown() {
        // Non-digits are dropped, leaving ten digits.
        model.onPhoneChange("138-0013-800")
        model.sendCode()
        assertFalse(model.ui.value.sending) // ten digits: no code is sent

        server.enqueue(MockResponse().setBody("{}"))
        // Twelve digits are cut to the first eleven, giving 13800138000.
        model.onPhoneChange("138 0013 80001")
        assertEquals("13800138000", model.ui.value.phone)
        model.sendCode()
        waitFor { model.ui.value.step == LoginStep.Code }
        // A successful send moves to the code step with a 60-second cooldown.
        assertEquals(60, model.ui.value.cooldown)
        model.sendCode()
        assertFalse(model.ui.value.sending) // the countdown locks resend
        // Advancing 59 seconds ticks the cooldown from 60 down to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(1, model.ui.value.cooldown)
        model.backToPhone()
        model.onPhoneChange("13900139000")
        assertFalse(model.ui.value.cooldownActive) // the lock holds for the number it was sent to only
        // One more second brings it to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, model.ui.value.cooldown)

        var isNew: Boolean? = null
        // The letter is stripped, leaving 12, which is too short to log in.
        model.onCodeChange("12a")
        model.login { isNew = it }
        assertFalse(model.ui.value.loggingIn) // under four digits: no login
        server.enqueue(MockResponse().setBody("""{"token":"tok-9","isNew":true}"""))
        // Seven digits are cut to the first six.
        model.onCodeChange("1234567")
        assertEquals("123456", model.ui.value.code)
        model.login { isNew = it }
        waitFor { isNew != null }
        assertEquals(true, isNew)
        // The returned token is stored and isNew reaches the callback.
        assertEquals("tok-9", tokens.currentToken)
        // Only the one send and the one login reached the server.
        assertEquals(2, server.requestCount)
    }

    @Test
    fun sendCodeShowsTheServerTextOnlyForSmsAndRateLimits() {
        model.onPhoneChange("13800138000")
        // Each case answers 429: for SMS_UNAVAILABLE and RATE_LIMITED the server's message is
        // shown, while for BAD_PHONE a fixed message replaces the server's own.
        for ((code, shown) in listOf(
            "SMS_UNAVAILABLE" to "短信通道维护中",
            "RATE_LIMITED" to "请求过于频繁",
            "BAD_PHONE" to "验证码发送失败，请稍后重试",
        )) {
            server.enqueue(
                MockResponse().setResponseCode(429)
                    .setBody("""{"error":{"code":"$code","message":"${if (code == "BAD_PHONE") "手机号有误" else shown}"}}"""),
            )
            // Waiting for the token to pass its old value detects a new toast even when the text
            // repeats.
            val before = ToastCenter.token.value
            model.sendCode()
            waitFor { ToastCenter.token.value > before }
            assertEquals(shown, ToastCenter.message.value)
            // A failed send stays on the phone step and clears the sending flag.
            assertTrue(model.ui.value.step == LoginStep.Phone && !model.ui.value.sending)
        }
    }
}
