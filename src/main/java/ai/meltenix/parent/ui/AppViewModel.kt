/*
 * Picks which root screen to show from the stored token and setup flag, moves between screens on
 * login, setup completion and logout, and logs out when a session-expiry event arrives. It also
 * asks the server for a newer release when created. The result is held as a pending prompt unless
 * the user already dismissed that version and the release is not forced. Upgrading either opens an
 * app store or downloads and installs an APK while publishing progress. Two small flags carry
 * provisioning and device-binding requests across navigation.
 */
package ai.meltenix.parent.ui

import ai.meltenix.parent.BuildConfig
import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.AuthEvents
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.AppReleaseResponse
import ai.meltenix.parent.feature.update.AppUpdater
import ai.meltenix.parent.ui.components.ToastCenter
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 应用级编排：决定根界面（欢迎 / 配置引导 / 主界面），并负责检查更新。
 */
@HiltViewModel
class AppViewModel @Inject constructor(
    private val tokenStore: TokenStore,
    private val sessionStore: SessionStore,
    private val api: MozhiApi,
    private val appUpdater: AppUpdater
) : ViewModel() {
    /**
     * Starts at Loading so the guard in bootstrap lets it assign a phase once.
     */
    private val _phase = MutableStateFlow(AppPhase.Loading)
    val phase: StateFlow<AppPhase> = _phase.asStateFlow()

    /**
     * Non-null while an update prompt should show; for non-forced releases, laterUpdate is the
     * only place that clears it.
     */
    private val _pendingUpdate = MutableStateFlow<AppReleaseResponse?>(null)
    val pendingUpdate: StateFlow<AppReleaseResponse?> = _pendingUpdate.asStateFlow()

    /** APK 后台下载进度 null=空闲 0~1=下载中 */
    private val _downloadProgress = MutableStateFlow<Float?>(null)
    val downloadProgress: StateFlow<Float?> = _downloadProgress.asStateFlow()

    /** 待联网设备热点名（WiFi 配网），跨导航传递 */
    private val _pendingProvisionSSID = MutableStateFlow<String?>(null)
    val pendingProvisionSSID: StateFlow<String?> = _pendingProvisionSSID.asStateFlow()

    /** 是否请求添加设备，跨导航传递 */
    private val _deviceBindRequested = MutableStateFlow(false)
    val deviceBindRequested: StateFlow<Boolean> = _deviceBindRequested.asStateFlow()

    /**
     * Fixed query values that checkUpdate sends along with the running build's version name and
     * code.
     */
    private companion object {
        const val PLATFORM = "android"
        const val CHANNEL = "official"
    }

    /**
     * bootstrap runs synchronously in the constructor, so phase has normally left Loading before
     * any observer reads it.
     */
    init {
        bootstrap()
        checkUpdate()
        viewModelScope.launch {
            // Only Main and Setup trigger logout; once in Welcome, further expiry events change
            // nothing.
            AuthEvents.sessionExpired.collect {
                if (_phase.value == AppPhase.Main || _phase.value == AppPhase.Setup) logout()
            }
        }
    }

    fun checkUpdate() {
        viewModelScope.launch {
            // Any failure is swallowed and pendingUpdate stays as it was, so a network error
            // simply shows no prompt.
            runCatching {
                api.getAppRelease(
                    platform = PLATFORM,
                    channel = CHANNEL,
                    versionName = BuildConfig.VERSION_NAME,
                    versionCode = BuildConfig.VERSION_CODE
                )
            }.onSuccess { release ->
                if (release.hasUpdate && (
                        release.forceUpdate ||
                            release.versionName == null ||
                            release.versionName != sessionStore.getIgnoredUpdateVersion()
                        )
                ) {
                    // Forced releases and releases without a version name always prompt; otherwise
                    // an ignored "2.1" is skipped while a later "2.2" prompts again.
                    _pendingUpdate.value = release
                }
            }
        }
    }

    fun laterUpdate() {
        val release = _pendingUpdate.value ?: return
        // A forced release cannot be dismissed, so its prompt stays up.
        if (release.forceUpdate) return
        // Storing the name makes checkUpdate skip this exact version later; an unnamed release is
        // dismissed only in this ViewModel.
        release.versionName?.let { sessionStore.setIgnoredUpdateVersion(it) }
        _pendingUpdate.value = null
    }

    fun upgrade(context: Context) {
        val release = _pendingUpdate.value ?: return
        // Any mode other than "store" or "apk" does nothing.
        when (release.mode) {
            "store" -> {
                val storeUrl = release.storeUrl
                // A missing URL or a false result from openStore both end in the same toast.
                if (storeUrl == null || !appUpdater.openStore(context, storeUrl)) {
                    ToastCenter.show("未找到应用商店，请手动更新")
                }
            }
            "apk" -> {
                val downloadUrl = release.downloadUrl ?: return
                // Setting 0f before launching makes a second tap return here instead of starting a
                // parallel download.
                if (_downloadProgress.value != null) return // 下载中，重复点击无效
                _downloadProgress.value = 0f
                viewModelScope.launch {
                    runCatching {
                        // Each progress value reported by download is published to
                        // downloadProgress; the release's sha256 is passed along with the URL.
                        val file = appUpdater.download(downloadUrl, release.sha256) { progress ->
                            _downloadProgress.value = progress
                        }
                        if (!appUpdater.install(context, file)) {
                            ToastCenter.show("请在设置中允许安装应用后重试")
                        }
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        ToastCenter.show(e.message ?: "下载失败，请重试")
                    }
                    // Reset to idle after success or an ordinary failure so the upgrade button
                    // works again.
                    _downloadProgress.value = null
                }
            }
        }
    }

    private fun bootstrap() {
        if (_phase.value != AppPhase.Loading) return
        _phase.value = when {
            // A token with setup not yet done, such as a new user who left during setup, leads to
            // Setup.
            tokenStore.currentToken.isNullOrEmpty() -> AppPhase.Welcome
            sessionStore.getSetupDone() -> AppPhase.Main
            else -> AppPhase.Setup
        }
    }

    /** 登录/注册成功；新注册先走配置引导。 */
    fun didLogin(isNew: Boolean) {
        if (isNew) {
            _phase.value = AppPhase.Setup
        } else {
            // Returning users are marked as set up, so later launches go straight to Main.
            sessionStore.setSetupDone(true)
            _phase.value = AppPhase.Main
        }
    }

    fun completeSetup() {
        sessionStore.setSetupDone(true)
        _phase.value = AppPhase.Main
    }

    fun logout() {
        // Clearing both stores makes the next bootstrap choose Welcome.
        tokenStore.clear()
        sessionStore.clear()
        _phase.value = AppPhase.Welcome
    }

    /**
     * These flags outlive individual screens, and the consuming screen is expected to clear them
     * after use.
     */
    fun setPendingProvisionSSID(ssid: String?) { _pendingProvisionSSID.value = ssid }
    fun clearPendingProvisionSSID() { _pendingProvisionSSID.value = null }
    fun requestDeviceBind() { _deviceBindRequested.value = true }
    fun clearDeviceBind() { _deviceBindRequested.value = false }
}
