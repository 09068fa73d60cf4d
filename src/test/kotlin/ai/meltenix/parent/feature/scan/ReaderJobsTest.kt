package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.feature.welcome.addChild
import ai.meltenix.parent.feature.welcome.childrenOf
import ai.meltenix.parent.feature.welcome.devicesOf
import ai.meltenix.parent.feature.welcome.tap
import ai.meltenix.parent.feature.welcome.tapScrolled
import ai.meltenix.parent.signIn
import ai.meltenix.parent.stubs.ReaderDeviceStub
import ai.meltenix.parent.waitForText
import android.Manifest
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.util.Size
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelStore
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Counts Parent instances across the process so each one signs in with a different number.
 */
private var parents = 0

/**
 * A back camera with a torch for CameraX to bind (Robolectric has none; it gives no frames): its
 * YUV, private and blob outputs at sizes a small screen's preview can take.
 */
private fun addBackCamera(context: Context) {
    val map = StreamConfigurationMapBuilder.newBuilder()
    // Each of the three formats gets two sizes, 320x240 and 640x480, since the height is w * 3 /
    // 4.
    for (format in intArrayOf(35, 34, 33)) for (w in intArrayOf(320, 640)) map.addOutputSize(format, Size(w, w * 3 / 4))
    val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
    Shadow.extract<ShadowCameraCharacteristics>(camera).apply {
        set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(0))
        set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build())
    }
    // The camera is registered on the shadow CameraManager of the seeded context, under id "0".
    shadowOf(context.getSystemService(CameraManager::class.java)).addCamera("0", camera)
}

/** A reader the backend has seen online (its portal is not needed), unbound. */
private fun readerOnline(code: String) = ReaderDeviceStub.start(StandIns.backend, code, online = true).stop()

/**
 * Hands the scanner a camera frame holding a QR code of [text]: a QrAnalyzer feeding the scan
 * screen's view model, as the preview's analyzer does (no frames come under Robolectric).
 */
private fun AndroidComposeTestRule<*, *>.scanQr(text: String) {
    // The activity's store holds the navigation controller's view model. Its private
    // viewModelStores map, read by reflection, holds one store for each back-stack entry.
    val app = activity.viewModelStore
    val nav = app.keys().map { app[it]!! }.single { it.javaClass.simpleName == "NavControllerViewModel" }
    @Suppress("UNCHECKED_CAST")
    val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<String, ViewModelStore>
    // If several entries hold a ScanViewModel, the last one in the map's iteration order is used.
    val vm = stores.values.flatMap { s -> s.keys().map { s[it] } }.filterIsInstance<ScanViewModel>().last()
    // The analyzer is run on the UI thread here rather than on a camera executor.
    runOnUiThread { QrAnalyzer { vm.handleScanned(it) }.analyze(qrFrame(text)) }
}

/**
 * Opens manual entry, types the code and confirms. It is used for malformed codes as well as valid
 * ones.
 */
private fun AndroidComposeTestRule<*, *>.typeCode(code: String) {
    tap("手动输入设备码")
    onNode(hasSetTextAction()).performTextInput(code)
    tap("确定")
}

/** CameraX is process-wide: each test starts with it shut down and leaves it so. */
private object CameraXReset : ExternalResource() {
    /**
     * get() blocks until shutdown finishes, both before and after each test.
     */
    override fun before() { ProcessCameraProvider.shutdown().get() }
    override fun after() { ProcessCameraProvider.shutdown().get() }
}

/** A parent of their own with a phone camera they allow; [setupDone] starts them on the tabs, else in setup. */
private class Parent(setupDone: Boolean) {
    /**
     * Pre-increment, so the first Parent gets suffix 401. SetupJobsTest counts from 300, which
     * keeps the two sets of numbers apart.
     */
    val token = signIn("13915000" + (400 + ++parents))
    /**
     * CameraXReset is the outer rule, so CameraX is shut down before the app is seeded and again
     * after it is torn down.
     */
    val app: RuleChain = RuleChain.outerRule(CameraXReset).around(FreshApp { context ->
        TokenStore(context).save(token)
        SessionStore(context, NetworkModule.provideJson()).setSetupDone(setupDone)
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        addBackCamera(context)
    })
}

/** Scan and bind inside the setup wizard. */
@RunWith(RobolectricTestRunner::class)
class ReaderSetupJobsTest {
    /**
     * JUnit makes a new instance per test, so every test signs in a new parent.
     */
    private val parent = Parent(setupDone = false)
    private val token = parent.token
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * parent.app wraps the compose rule, so the token, flags and camera exist before MainActivity
     * launches.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(parent.app).around(compose)

    /**
     * Walks the wizard: type the nickname on the kid step, pass the book step, then open the
     * scanner from the bind step.
     */
    private fun toScanner(nickname: String) {
        compose.waitForText("孩子的档案")
        compose.onNode(hasSetTextAction()).performTextInput(nickname)
        compose.tap("下一步")
        compose.waitForText("学习内容")
        compose.tap("下一步")
        compose.waitForText("立即扫码绑定")
        compose.tap("立即扫码绑定")
        compose.waitForText("将设备屏幕上的二维码放入框内")
    }

    @Test
    fun cameraScanOfTheReaderQrOpensBinding() {
        readerOnline("MZ-CA13-0001")
        toScanner("阿禾")
        // A well-formed code that no registered reader has brings up a notice that must be
        // dismissed before scanning again.
        compose.scanQr("MZ-CA13-0404")
        compose.waitForText("真实模型暂未接入")
        compose.tap("知道了")
        // A link with no device code changes nothing. The next link carries the code in lower
        // case, and the binding screen shows it upper-cased.
        compose.scanQr("https://shop.example/not-a-reader")
        compose.scanQr("https://reader.example/d?c=mz-ca13-0001")
        compose.waitForText("绑定设备")
        compose.waitForText("R6 墨水屏阅读器")
        compose.waitForText("MZ-CA13-0001")
    }

    @Test
    fun bindingPutsTheReaderOnThePickedChildAndFinishesSetup() {
        readerOnline("MZ-BD17-0001")
        // A child exists before the wizard adds one, so the picker offers two children and the
        // test chooses the earlier one.
        addChild(token, "小满")
        toScanner("阿禾")
        compose.typeCode("MZ-BD17-0001")
        compose.waitForText("小满")
        compose.tapScrolled("小满")
        compose.tap("完成绑定")
        compose.waitForText("已绑定 · 阿禾的墨水屏")
        // Checked against the backend: the only device belongs to the picked child.
        val picked = childrenOf(token).single { it.name == "小满" }.id
        assertEquals(picked, devicesOf(token).single().childId)
    }
}

/** Scan, provision and bind in the overlay opened from the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class ReaderMineJobsTest {
    private val parent = Parent(setupDone = true)
    private val token = parent.token
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(parent.app).around(compose)

    private fun openScanner() {
        // Restricted to clickable nodes so the tab is matched, not other text with the same words.
        compose.onNode(hasText("我的") and hasClickAction()).performClick()
        compose.waitForText("＋ 绑定新设备")
        compose.onNodeWithText("＋ 绑定新设备").performScrollTo().performClick()
        compose.waitForText("手动输入设备码")
    }

    /**
     * Waits up to 10 seconds, idling the looper 50 ms per check, until neither the scanner nor the
     * binding screen shows.
     */
    private fun overlayClosed() = compose.waitUntil(10_000) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        compose.onAllNodes(hasText("手动输入设备码") or hasText("绑定设备")).fetchSemanticsNodes().isEmpty()
    }

    @Test
    fun torchTogglesOnTheLiveScanner() {
        openScanner()
        compose.tap("🔦")
        compose.waitForText("💡")
        compose.tap("💡")
        compose.waitForText("🔦")
        // The torch is on when the scan happens. After the notice is dismissed, the off icon is
        // expected again.
        compose.tap("🔦")
        compose.scanQr("MZ-TO14-0404")
        compose.waitForText("真实模型暂未接入")
        compose.tap("知道了")
        compose.waitForText("🔦")
    }

    @Test
    fun typedCodeIsCheckedForFormatThenLookedUp() {
        readerOnline("MZ-TY15-0001")
        openScanner()
        // The short code fails the format check. The well-formed unknown code fails lookup. The
        // lower-case known code opens binding with its code upper-cased.
        compose.typeCode("MZ-12")
        compose.waitForText("设备码格式应为 MZ-XXXX-XXXX")
        compose.typeCode("MZ-TY15-0404")
        compose.waitForText("没有找到这台设备，请确认设备已联网")
        compose.typeCode("mz-ty15-0001")
        compose.waitForText("绑定设备")
        compose.waitForText("MZ-TY15-0001")
    }

    @Test
    fun provisioningQrPutsTheReaderOnHomeWifiThenBindsIt() {
        addChild(token, "小川")
        // Unlike readerOnline, this stub keeps running so its portal can answer the provisioning
        // steps.
        val reader = ReaderDeviceStub.start(StandIns.backend, "MZ-WF16-0001")
        try {
            openScanner()
            // The ssid arrives percent-encoded in the link, and the joining message shows it
            // decoded.
            compose.scanQr("https://portal.device.example/prov?ssid=%E5%A2%A8%E7%9F%A5-WF16")
            compose.waitForText("正在连接设备热点「墨知-WF16」…")
            // Advances 30 seconds of looper time to reach the join timeout.
            ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS)
            compose.waitForText("自动连接设备热点超时")
            compose.waitForText("请在系统 Wi-Fi 设置中连接「墨知-WF16」，再回到这里继续。")
            // The portal URL points at this stub only after the timeout, just before confirming
            // the manual join. The finally block restores the shared reader's URL.
            System.setProperty("mozhi.portalUrl", reader.portalUrl)
            compose.tap("我已连接")
            compose.waitForText("Home-5G")
            compose.tapScrolled("Home-5G")
            compose.tap("连接")
            // Connecting with an empty password only prompts for one.
            compose.waitForText("请输入 Wi-Fi 密码")
            compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("wrongpass")
            compose.tap("连接")
            compose.waitForText("Wi-Fi 密码不正确")
            // Retry returns to the form. The field is cleared before the correct password is
            // typed, since it still holds the wrong one.
            compose.tap("重试")
            compose.onNode(hasSetTextAction()).performScrollTo().performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput("12345678")
            compose.tap("连接")
            compose.waitForText("设备已连上 Wi-Fi")
            // The stub records which network it was told to join.
            assertEquals("Home-5G", reader.connectedSsid)
            compose.tap("继续绑定")
            compose.waitForText("MZ-WF16-0001")
            compose.waitForText("小川")
            compose.tap("完成绑定")
            overlayClosed()
            assertEquals("MZ-WF16-0001", devicesOf(token).single { it.bound }.deviceCode)
        } finally {
            System.setProperty("mozhi.portalUrl", StandIns.reader.portalUrl)
            reader.stop()
        }
    }

    @Test
    fun quickCreatedChildIsSelectedForBinding() {
        readerOnline("MZ-QC18-0001")
        openScanner()
        compose.typeCode("MZ-QC18-0001")
        compose.waitForText("还没有孩子档案，新建一个即可绑定")
        // With no child yet, binding stays disabled, and so does creating a child until a name is
        // typed.
        compose.onNodeWithText("完成绑定").assertIsNotEnabled()
        compose.tapScrolled("＋ 新建孩子档案")
        compose.onNodeWithText("创建并选中").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performScrollTo().performTextInput("阿墨")
        // Tapping "4" picks the grade that then shows on the binding screen. The textbook is
        // expected to default to "pep".
        compose.tapScrolled("4")
        compose.tapScrolled("创建并选中")
        compose.waitForText("已创建 阿墨，可在『我的→多孩子档案』完善")
        compose.waitForText("四年级")
        compose.tap("完成绑定")
        overlayClosed()
        val child = childrenOf(token).single()
        assertEquals(listOf("阿墨", 4, "pep"), listOf(child.name, child.grade, child.textbook))
        assertEquals(child.id, devicesOf(token).single().childId)
    }

    @Test
    fun readerAddedFromMineIsBoundAndRescanningItOnlyChangesWifi() {
        addChild(token, "小川")
        readerOnline("MZ-AD19-0001")
        openScanner()
        compose.typeCode("MZ-AD19-0001")
        compose.waitForText("小川")
        compose.tap("完成绑定")
        overlayClosed()
        assertEquals(true, devicesOf(token).single().bound)
        openScanner()
        compose.typeCode("MZ-AD19-0001")
        // A second binding of an already bound reader ends with the Wi-Fi-changed message and
        // closes the overlay, leaving one device.
        compose.waitForText("Wi-Fi 已更换")
        overlayClosed()
    }
}
