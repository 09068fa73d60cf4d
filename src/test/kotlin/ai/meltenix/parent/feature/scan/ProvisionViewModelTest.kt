/*
 * Drives ProvisionViewModel through its stages with a MockWebServer as the device portal. The
 * portal's URL is passed through the "mozhi.portalUrl" system property before the view model is
 * built. Replies are enqueued in the order the view model asks for them (status, scan, submit,
 * status), so each enqueue must come before the action that triggers the request. awaitStage pumps
 * the main looper until the wanted stage appears or 5 seconds pass.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.ui.components.ToastCenter
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The stages against a MockWebServer standing in for the device portal. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProvisionViewModelTest {
    private val portal = MockWebServer()
    private lateinit var vm: ProvisionViewModel

    @Before
    fun setUp() {
        portal.start()
        // url("/") ends with a slash, which is trimmed off. The property is set before
        // construction and cleared in tearDown, so later tests do not inherit this server.
        System.setProperty("mozhi.portalUrl", portal.url("/").toString().trimEnd('/'))
        vm = ProvisionViewModel(ApplicationProvider.getApplicationContext())
    }

    @After
    fun tearDown() {
        System.clearProperty("mozhi.portalUrl")
        portal.shutdown()
    }

    /**
     * Fails with the current and wanted stage after 5 seconds. Matching uses equality, so a Failed
     * stage must carry the same message.
     */
    private fun awaitStage(stage: ProvisionStage) {
        val end = System.currentTimeMillis() + 5000
        while (vm.ui.value.stage != stage) {
            check(System.currentTimeMillis() < end) { "stage ${vm.ui.value.stage}, want $stage" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Joining gets no network under Robolectric, so it times out into ManualJoin; then the AP list. */
    private fun reachForm() {
        // The device code arrives padded with spaces, and the success test later expects it
        // trimmed.
        portal.enqueue(MockResponse().setBody("""{"sta_connected":false,"device_code":" MZ-AB12-CD34 "}"""))
        // Worked case: "Home" appears at -70 and -40, and one entry has a blank ssid. The form
        // expects the blank one dropped, the duplicate kept only at its strongest signal, and the
        // list ordered strongest first: Home -40, then Cafe -60.
        portal.enqueue(MockResponse().setBody(
            """{"aps":[{"ssid":"Home","rssi":-70,"isOpen":false},{"ssid":"Cafe","rssi":-60,"isOpen":true},""" +
                """{"ssid":"Home","rssi":-40,"isOpen":false},{"ssid":"","rssi":-30,"isOpen":true}]}""",
        ))
        vm.start("墨知-A1")
        assertEquals(ProvisionStage.Joining, vm.ui.value.stage)
        // Advances 31 seconds of looper time, past the join timeout, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals(ProvisionStage.ManualJoin, vm.ui.value.stage)
        assertEquals("自动连接设备热点超时", vm.ui.value.joinFailureReason)
        vm.confirmManualJoined()
        awaitStage(ProvisionStage.Form)
        assertEquals(listOf("Home" to -40, "Cafe" to -60), vm.ui.value.aps.map { it.ssid to it.rssi })
        // Both portal requests are read back only after Form shows: status first, then scan.
        assertEquals("/status", portal.takeRequest().path)
        assertEquals("/scan", portal.takeRequest().path)
    }

    @Test
    fun manualJoinThenFormThenSubmitUntilTheDeviceIsOnline() {
        reachForm()
        // Neither rejected submit reached the portal: the next request taken is the POST below.
        vm.submitSelected("")
        assertEquals("请选择要连接的 Wi-Fi", ToastCenter.message.value)
        vm.selectAp("Home")
        vm.submitSelected("")
        assertEquals("请输入 Wi-Fi 密码", ToastCenter.message.value)
        assertEquals(ProvisionStage.Form, vm.ui.value.stage)

        portal.enqueue(MockResponse().setBody("""{"success":true}"""))
        // The second status has an empty device_code. The code from the first status is still
        // expected to remain.
        portal.enqueue(MockResponse().setBody("""{"sta_connected":true,"device_code":""}"""))
        vm.submitSelected("pw-123")
        awaitStage(ProvisionStage.Success)
        val submit = portal.takeRequest()
        assertEquals("POST /submit", "${submit.method} ${submit.path}")
        assertEquals("""{"ssid":"Home","password":"pw-123"}""", submit.body.readUtf8())
        assertEquals("MZ-AB12-CD34", vm.ui.value.deviceCode)
    }

    @Test
    fun rejectedPasswordFailsWithThePortalErrorAndRetryKeepsTheList() {
        reachForm()
        // The portal's error text becomes the Failed stage's message. Retrying then returns to
        // Form with the selection kept.
        portal.enqueue(MockResponse().setBody("""{"success":false,"error":"密码错误"}"""))
        vm.selectAp("Home")
        vm.submitSelected("wrong")
        awaitStage(ProvisionStage.Failed("密码错误"))
        vm.retryFromFailure()
        assertEquals(ProvisionStage.Form, vm.ui.value.stage)
        assertEquals("Home", vm.ui.value.selectedSsid)
    }
}
