/*
 * Unit tests for the classroom's top-level formatting functions and for the join and invite
 * actions of ClassroomViewModel. The view model sits on a real OkHttp client with both
 * interceptors and a Retrofit pointed at a MockWebServer, so server errors reach it as ApiError.
 * Outcomes appear in ToastCenter. toast() polls it while idling the main looper, until a message
 * appears or 5 s pass.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.DiskCache
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthInterceptor
import ai.meltenix.parent.data.api.ErrorInterceptor
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.ui.components.ToastCenter
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.TimeZone
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClassroomTest {
    /**
     * Each test instance has its own server, which is shut down after the test.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    private fun viewModel(): ClassroomViewModel {
        val context: Application = ApplicationProvider.getApplicationContext()
        val json = NetworkModule.provideJson()
        val tokens = TokenStore(context)
        val client = NetworkModule.provideDefaultOkHttp(AuthInterceptor(tokens), ErrorInterceptor(tokens, json))
        // Retrofit is built here instead of through NetworkModule so the base URL is the mock
        // server's root. The request paths, such as /app/v1/family/invite, come from MozhiApi.
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(client)
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType())).build()
            .create(MozhiApi::class.java)
        return ClassroomViewModel(api, SessionStore(context, json), DiskCache(context, json))
    }

    /** Runs the main looper until a toast shows, and returns it. */
    private fun toast(): String? {
        // The deadline is 5000 ms of wall-clock time, with a 10 ms sleep each round. On timeout
        // the result is null, so a missing toast fails the assertEquals that follows.
        val end = System.currentTimeMillis() + 5000
        while (ToastCenter.message.value == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(10)
        }
        return ToastCenter.message.value
    }

    /**
     * A negative count gives a future instant: ago(-5) is five hours from now.
     */
    private fun ago(hours: Long) = Instant.now().minus(hours, ChronoUnit.HOURS).toString()

    @Test
    fun relativeDayAndQuizSubtitle() {
        // null and the unparseable "soon" both give "". A time five hours ahead and one an hour
        // ago both read 今天, 47 hours ago reads 昨天, and 73 hours ago reads 3 天前.
        assertEquals(listOf("", "", "今天", "今天", "昨天", "3 天前"),
            listOf(null, "soon", ago(-5), ago(1), ago(47), ago(73)).map(::classroomRelativeDay))
        assertEquals("待完成", classroomQuizSubtitle(Quiz("q", count = 10, status = "pending")))
        // The subtitle is the day, then " · ", then the status. Without createdAt, the day and the
        // separator are left out.
        assertEquals("昨天 · 待完成", classroomQuizSubtitle(Quiz("q", count = 10, status = "pending", createdAt = ago(30))))
        // A done quiz with no correct count is shown as 0 correct out of its 10 questions.
        assertEquals("0/10 正确", classroomQuizSubtitle(Quiz("q", count = 10, status = "done")))
        assertEquals("今天 · 7/10 正确", classroomQuizSubtitle(Quiz("q", count = 10, correct = 7, createdAt = ago(2))))
    }

    @Test
    fun inviteExpireLineInTheDeviceZone() {
        val zone = TimeZone.getDefault()
        // The zone is pinned to Asia/Shanghai so 01:30 UTC prints as 09:30, and the finally block
        // restores the real default zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        try {
            assertEquals("有效期至 07月16日 09:30", classroomInviteExpireLine("2024-07-16T01:30:00Z"))
            assertNull(classroomInviteExpireLine("later"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun memberRoleLines() {
        // A default FamilyMember reads as a viewer, and isMe adds " · 你" only to the owner line.
        assertEquals(listOf("主理人 · 你", "主理人", "观察者 · 仅可查看", "观察者 · 仅可查看"), listOf(
            FamilyMember(role = "owner", isMe = true), FamilyMember(role = "owner"),
            FamilyMember(role = "viewer", isMe = true), FamilyMember(),
        ).map(::classroomMemberRoleSub))
    }

    @Test
    fun joinRejectsABlankCodeAndShowsTheServerError() {
        val vm = viewModel()
        // The clear is needed because toast() returns as soon as any message is set, so an old
        // toast would be returned instead.
        ToastCenter.clear()
        // A code made only of spaces is rejected on the device and sends no request. " AB12 " is
        // trimmed before it is sent, as the request body shows.
        vm.joinFamily("  ")
        assertEquals("请输入邀请码", ToastCenter.message.value)
        assertEquals(0, server.requestCount)
        ToastCenter.clear()
        server.enqueue(MockResponse().setResponseCode(404).setBody("""{"error":{"code":"NOT_FOUND","message":"邀请码无效"}}"""))
        vm.joinFamily(" AB12 ")
        // The message from the 404 body is shown as the toast text unchanged.
        assertEquals("邀请码无效", toast())
        assertEquals("""{"inviteCode":"AB12"}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun failedInviteShowsTheErrorAndNoSheet() {
        val vm = viewModel()
        ToastCenter.clear()
        server.enqueue(MockResponse().setResponseCode(500))
        // A 500 with no body gives the generic failure toast, and invite stays null, so no sheet
        // opens.
        vm.createInvite()
        assertEquals("请求失败（500），请稍后重试", toast())
        assertNull(vm.ui.value.invite)
        assertEquals("/app/v1/family/invite", server.takeRequest().path)
    }
}
