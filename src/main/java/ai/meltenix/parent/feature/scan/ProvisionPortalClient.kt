/*
 * Sends JSON over HTTP to the device portal. status and scanAps share the private get helper,
 * while submit builds its own POST on a copy of the client with longer timeouts. Non-2xx replies
 * and undecodable bodies both become PortalException, and I/O errors from OkHttp are thrown as
 * they are.
 */
package ai.meltenix.parent.feature.scan

import android.net.Network
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 墨知设备门户客户端。若给出 [network]，经其 socketFactory 直连热点网段，
 * 超时较短、不重试；失败上抛 [PortalException]。
 * 阻塞调用一律在 Dispatchers.IO 执行。
 */
class ProvisionPortalClient(network: Network?) {
    // 系统属性 mozhi.portalUrl 可把门户指向别处（如本机的设备替身）。
    private val base = System.getProperty("mozhi.portalUrl") ?: "http://192.168.4.1"
    /**
     * Unknown keys in portal replies are ignored, so extra fields sent by the device don't break
     * decoding.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true; explicitNulls = false }

    /**
     * Taking sockets from the given Network keeps traffic on that network even when another one is
     * the default. With null, normal routing applies.
     */
    private val client = OkHttpClient.Builder()
        .apply { network?.let { socketFactory(it.socketFactory) } }
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .callTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(false)
        .build()

    /** GET /status。 */
    suspend fun status(): PortalStatus = withContext(Dispatchers.IO) {
        get("/status", PortalStatus.serializer())
    }

    /** GET /scan：返回设备门户搜索到的 AP 列表。 */
    suspend fun scanAps(): List<PortalAp> = withContext(Dispatchers.IO) {
        get("/scan", PortalScanResponse.serializer()).aps
    }

    /** POST /submit：提交 {ssid,password}，使用更长的读取/调用超时。 */
    suspend fun submit(ssid: String, password: String): PortalSubmitResult = withContext(Dispatchers.IO) {
        val body = json.encodeToString(PortalSubmitRequest.serializer(), PortalSubmitRequest(ssid, password))
            .toRequestBody("application/json".toMediaType())
        val req = Request.Builder().url("$base/submit").post(body).header("Accept", "application/json").build()
        // The copy shares the connection pool with client, and its 25-second limits apply to this
        // call alone.
        val submitClient = client.newBuilder().readTimeout(25, TimeUnit.SECONDS).callTimeout(25, TimeUnit.SECONDS).build()
        submitClient.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw PortalException("设备门户响应异常")
            // A missing body becomes an empty string, which fails decoding and is reported as a
            // parse error.
            val text = resp.body?.string().orEmpty()
            val reply = runCatching { json.decodeFromString(PortalSubmitResponse.serializer(), text) }
                .getOrElse { throw PortalException("设备门户数据解析失败") }
            // A null error in the reply becomes an empty string.
            PortalSubmitResult(success = reply.success, error = reply.error.orEmpty())
        }
    }

    /**
     * Blocks the calling thread, so callers wrap it in Dispatchers.IO, as status and scanAps do.
     */
    private fun <T> get(path: String, ser: KSerializer<T>): T {
        val req = Request.Builder().url("$base$path").get().header("Accept", "application/json").build()
        client.newCall(req).execute().use { resp ->
            if (!resp.isSuccessful) throw PortalException("设备门户响应异常")
            val text = resp.body?.string().orEmpty()
            return runCatching { json.decodeFromString(ser, text) }
                .getOrElse { throw PortalException("设备门户数据解析失败") }
        }
    }
}
