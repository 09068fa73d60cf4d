/*
 * Signs in through a full flow against BackendStub: it requests an SMS code, reads the code the
 * stub recorded for that phone, logs in, stores the token, then creates a child and checks that
 * getMe returns it. The JSON, client and interceptors come from NetworkModule, and only the
 * Retrofit base URL is changed to the stub's.
 */
package ai.meltenix.parent.data.api

import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.LoginRequest
import ai.meltenix.parent.data.model.SendCodeRequest
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.stubs.BackendStub
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app's MozhiApi, built as NetworkModule builds it, signing in and adding a child on the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackendLoginTest {
    /**
     * The stub starts when the test instance is built and is stopped in tearDown.
     */
    private val backend = BackendStub.start()

    @After
    fun tearDown() = backend.stop()

    @Test
    fun logsInByCodeAndCreatesAChild() = runBlocking {
        val tokens = TokenStore(ApplicationProvider.getApplicationContext())
        val json = NetworkModule.provideJson()
        val client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        // newBuilder keeps the client and the converter, and the new base URL sends every call to
        // the stub.
        val retrofit = NetworkModule.provideDefaultRetrofit(client, json).newBuilder().baseUrl(backend.url).build()
        val api = NetworkModule.provideMozhiApi(retrofit)

        api.sendCode(SendCodeRequest("13800001234"))
        val login = api.login(LoginRequest("13800001234", backend.smsCodes.getValue("13800001234"), "Asia/Shanghai"))
        assertTrue(login.isNew)
        // The token must be saved before createChild: the interceptor reads the store on every
        // request, so only the calls after this line are authenticated.
        tokens.save(login.token)

        val child = api.createChild(CreateChildRequest("小宇", "宇", 3, null, "pep", listOf("english_words"))).child
        // The list equals exactly this one child, so the new account starts with no children.
        assertEquals(listOf(child), api.getMe().children)
    }
}
