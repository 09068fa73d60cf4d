package ai.meltenix.parent.feature.scan

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 设备热点加组：Android 10+ 以 WifiNetworkSpecifier 向系统请求热点网络（仅本应用可用）；
 * 系统给不出网络（版本过低、用户拒绝、超时）时返回 [JoinResult.NeedsManual]，改由用户手动连接。
 */
class DeviceHotspot(context: Context) {

    sealed interface JoinResult {
        data class Joined(val network: Network) : JoinResult
        data class NeedsManual(val reason: String) : JoinResult
    }

    private val connectivity =
        context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** 当前的网络请求；持有期间热点保持连接，[release] 时注销。 */
    private var callback: ConnectivityManager.NetworkCallback? = null

    suspend fun join(ssid: String): JoinResult {
        release()
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return JoinResult.NeedsManual("当前系统版本不支持自动连接设备热点")
        }
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            // The hotspot only serves the device portal, so it is not asked to reach the internet.
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(WifiNetworkSpecifier.Builder().setSsid(ssid).build())
            .build()
        // A platform that never answers (no Wi-Fi service, or the user leaves the system dialog
        // open) ends in the timeout below.
        val result = withTimeoutOrNull(JOIN_TIMEOUT_MS) {
            suspendCancellableCoroutine<JoinResult> { cont ->
                val cb = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        if (cont.isActive) cont.resume(JoinResult.Joined(network))
                    }

                    override fun onUnavailable() {
                        if (cont.isActive) cont.resume(JoinResult.NeedsManual("未能自动连接设备热点"))
                    }
                }
                callback = cb
                try {
                    connectivity.requestNetwork(request, cb)
                } catch (e: RuntimeException) {
                    cont.resume(JoinResult.NeedsManual("系统拒绝了连接设备热点的请求"))
                }
            }
        } ?: JoinResult.NeedsManual("自动连接设备热点超时")
        if (result is JoinResult.NeedsManual) release()
        return result
    }

    /** 注销网络请求，手机回到原来的网络。 */
    fun release() {
        // The platform may already have dropped a request it answered with onUnavailable, and
        // unregistering it again throws.
        callback?.let { runCatching { connectivity.unregisterNetworkCallback(it) } }
        callback = null
    }

    private companion object {
        const val JOIN_TIMEOUT_MS = 30_000L
    }
}
