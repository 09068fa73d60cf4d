/*
 * Runs the update prompt end to end through MainActivity. FreshApp's callback sets the backend's
 * release to the entry named after the running test method, so the launch check finds it. TestName
 * is the outermost rule, so the method name is known when that callback runs. The compose rule is
 * innermost, so the activity starts after the release is set. nextStarted waits for the app to
 * start an activity and returns its intent, which is how store and installer launches are checked.
 * The release is cleared after each test.
 */
package ai.meltenix.parent.feature.update

import ai.meltenix.parent.FreshApp
import ai.meltenix.parent.MainActivity
import ai.meltenix.parent.StandIns
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.di.NetworkModule
import ai.meltenix.parent.feature.welcome.tap
import ai.meltenix.parent.stubs.BackendStub.Release
import ai.meltenix.parent.waitForText
import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestName
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Update jobs: the release each test's launch finds on the backend is named after the test. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    private val test = TestName()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * 512 KiB in a repeating byte pattern, so the saved file can be compared byte for byte.
     */
    private val apk = ByteArray(512 shl 10) { it.toByte() }
    /**
     * getValue throws for a method name missing here, so every test in this class needs an entry.
     */
    private val releases = mapOf(
        "updateIsOfferedAtLaunch" to Release("1.1.0", 4, apk, changelog = "修复卡片同步"),
        "forcedStoreUpdateOnlyOpensTheStore" to
            Release("1.2.0", 5, apk, forceUpdate = true, storeUrl = "market://details?id=ai.meltenix.parent"),
        "apkUpgradeDownloadsWithProgressThenNeedsInstallPermission" to Release("1.1.0", 4, apk),
        "laterPostponesThisVersion" to Release("1.1.0", 4, apk),
    )

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(test)
        .around(FreshApp { StandIns.backend.release = releases.getValue(test.methodName) }).around(compose)

    @After
    fun noRelease() {
        StandIns.backend.release = null
    }

    private fun nextStarted(): Intent {
        // Each poll idles the main looper for 50 ms so queued work runs, for up to 10 seconds.
        compose.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
        }
        // nextStartedActivity also takes the intent off the queue, so the next call waits for a
        // newly started one.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    @Test
    fun updateIsOfferedAtLaunch() {
        compose.waitForText("发现新版本 1.1.0")
        compose.waitForText("修复卡片同步")
        compose.waitForText("稍后")
    }

    @Test
    fun forcedStoreUpdateOnlyOpensTheStore() {
        compose.waitForText("发现新版本 1.2.0")
        // A forced update shows no later button.
        assertTrue(compose.onAllNodes(hasText("稍后")).fetchSemanticsNodes().isEmpty())
        compose.tap("立即升级")
        val store = nextStarted()
        assertEquals(listOf(Intent.ACTION_VIEW, "market://details?id=ai.meltenix.parent"), listOf(store.action, store.dataString))
    }

    @Test
    fun apkUpgradeDownloadsWithProgressThenNeedsInstallPermission() {
        val app = RuntimeEnvironment.getApplication()
        // Without install permission the download still runs, and the app then sends the user to
        // the unknown-sources setting.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        compose.waitForText("发现新版本 1.1.0")
        compose.tap("立即升级")
        compose.waitForText("正在下载", substring = true)
        compose.waitForText("请在设置中允许安装应用后重试")
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted().action)

        // Once permission is granted, tapping again starts the installer with the APK type through
        // the file provider, and the cached file holds exactly the served bytes.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.tap("立即升级")
        val installer = nextStarted()
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("ai.meltenix.parent.fileprovider", installer.data?.authority)
        assertArrayEquals(apk, File(app.cacheDir, "updates/update.apk").readBytes())
    }

    @Test
    fun laterPostponesThisVersion() {
        compose.waitForText("发现新版本 1.1.0")
        compose.tap("稍后")
        // Polls until the prompt is gone, then checks that the skipped version was stored.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText("发现新版本 1.1.0")).fetchSemanticsNodes().isEmpty() }
        assertEquals("1.1.0", SessionStore(compose.activity, NetworkModule.provideJson()).getIgnoredUpdateVersion())
    }
}
