package ai.meltenix.parent.feature

import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.BindDeviceRequest
import ai.meltenix.parent.data.model.CardInput
import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.CreateChildRequest
import ai.meltenix.parent.data.model.CreateSetRequest
import ai.meltenix.parent.data.model.CreateTaskRequest
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.signIn
import ai.meltenix.parent.stubs.ReaderDeviceStub
import ai.meltenix.parent.ui.components.ToastCenter
import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.robolectric.shadows.ShadowLooper

/**
 * A parent of the today and library job tests, set up on the stand-ins before the app starts
 * (phones 1391600xxxx, readers MZ-16xx-0000): children 小墨 (三年级, current) and 小星 (五年级),
 * two daily tasks for 小墨, a set of the family's own, and its own reader bound to 小墨 that
 * reports a session (5 cards, cat and dog wrong, 12 minutes); [reader] can study more later.
 */
class StudyFamily(context: Context) {
    /**
     * The count runs per JVM. For n = 3 the phone is 13916000003 and the reader MZ-1603-0000. Past
     * 99 families the reader code grows a digit, and past 9999 the phone does too.
     */
    private val n = ++count
    val phone = "1391600%04d".format(n)
    /**
     * The token is saved before the API is built, so AuthInterceptor sends it on every call below.
     * Marking setup done makes the app skip setup.
     */
    val api: MozhiApi = TokenStore(context).let { tokens ->
        tokens.save(signIn(phone))
        val json = NetworkModule.provideJson()
        SessionStore(context, json).setSetupDone(true)
        NetworkModule.provideMozhiApi(NetworkModule.provideDefaultRetrofit(
            NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json)), json))
    }
    /**
     * Initializers and init blocks run top to bottom. api must come before first and second, and
     * the tasks below need first.id.
     */
    val first: Child = call { createChild(CreateChildRequest("小墨", "墨", 3, null, "pep", listOf("english_words"))).child }
    val second: Child = call { createChild(CreateChildRequest("小星", "星", 5, null, "pep", listOf("math"))).child }

    init {
        call {
            for (set in listOf("s-en-animals", "s-zh-poems")) createTask(first.id, CreateTaskRequest(set, "daily", 10))
            createSet(CreateSetRequest("家里的单词", "english", visibility = "private", source = "manual",
                cards = listOf(CardInput("apple", "苹果"), CardInput("pear", "梨"))))
        }
    }

    /**
     * The reader is bound to first, reports one session (5 cards, 2 wrong, 12 minutes), and is
     * then stopped.
     */
    val reader: ReaderDeviceStub = ReaderDeviceStub.start(StandIns.backend, "MZ-16%02d-0000".format(n), online = true).also {
        call { bindDevice(BindDeviceRequest(it.deviceCode, first.id)) }
        it.study(cards = 5, wrong = 2, minutes = 12)
        it.stop()
    }

    init {
        // Clearing after setup means only toasts from the test itself are counted.
        ToastCenter.clear()
        Toasts.seen.clear()
    }

    /**
     * This blocks the calling thread until the API call finishes.
     */
    fun <T> call(block: suspend MozhiApi.() -> T): T = runBlocking { api.block() }

    private companion object { var count = 0 }
}

/** Taps the clickable node showing [text]. */
fun ComposeTestRule.tap(text: String, substring: Boolean = false) =
    onNode(hasText(text, substring) and hasClickAction()).performClick()

/** Waits until the screen's (outermost) lazy list can scroll to [text]. */
fun ComposeTestRule.scrollToText(text: String) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    // Before the list or item exists, the attempt throws, and runCatching turns that into another
    // poll.
    runCatching { onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
}

/** The toasts shown since the last [StudyFamily] was set up (ToastCenter clears each after 2 s of compose time). */
object Toasts {
    val seen = mutableListOf<String>()

    init {
        // Unconfined collects on the emitting thread at once, so a toast is recorded even if it is
        // cleared soon after. Collection starts on first access to Toasts, and null means a
        // cleared toast.
        CoroutineScope(Dispatchers.Unconfined).launch { ToastCenter.message.collect { m -> m?.let(seen::add) } }
    }
}

fun ComposeTestRule.waitForToast(text: String) = waitUntil(10_000) {
    ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
    // This checks the record, not the screen, because the toast may already be gone.
    text in Toasts.seen
}
