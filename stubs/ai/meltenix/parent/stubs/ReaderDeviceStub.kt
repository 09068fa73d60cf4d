// Stand-in for the child's e-ink reader: its Wi-Fi setup portal (what ProvisionPortalClient talks
// to: GET /status, GET /scan, POST /submit) served on 127.0.0.1 by OkHttp's MockWebServer, and the
// study results it reports to the backend stand-in. Compiled with the tests only; not part of the app.
package ai.meltenix.parent.stubs

import ai.meltenix.parent.data.model.Device
import java.net.InetAddress
import java.time.LocalDate
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * A reader. `ReaderDeviceStub.start(backend)` starts its portal; point the app at [portalUrl]
 * (system property `mozhi.portalUrl`). It joins a submitted network when the password matches
 * [networks] (SSID to password, "" for an open one) and is then online to the backend; setting
 * [online] tells the backend too. [study] and [takeQuizzes] report what the child did on it.
 */
class ReaderDeviceStub(
    private val backend: BackendStub,
    val deviceCode: String = "MZ-R7K2-Q4F9",
    val model: String = "R6 墨水屏阅读器",
    var battery: Int = 86,
    val firmware: String = "2.4.1",
    val screen: String = "6 英寸 1448×1072",
    online: Boolean = false,
    val networks: Map<String, String> = mapOf("Home-5G" to "12345678", "Home-2.4G" to "12345678", "Library-Free" to ""),
) : Dispatcher() {
    val portal = MockWebServer()
    val portalUrl: String get() = portal.url("/").toString().removeSuffix("/")
    var connectedSsid: String? = null
        private set
    var online = online
        set(value) { field = value; backend.deviceSeen(device()) }
    /** Whether the parent has locked the reader. */
    val locked: Boolean get() = backend.locked(deviceCode)

    init { if (online) backend.deviceSeen(device()) }

    private fun device() = Device(deviceCode = deviceCode, model = model, battery = battery, firmware = firmware, screen = screen, online = online)

    override fun dispatch(request: RecordedRequest): MockResponse {
        val body = when ("${request.method} ${request.requestUrl!!.encodedPath}") {
            "GET /status" -> buildJsonObject {
                put("sta_connected", connectedSsid != null)
                put("ip", if (connectedSsid != null) "192.168.1.57" else "")
                put("device_code", deviceCode)
            }
            "GET /scan" -> buildJsonObject {
                putJsonArray("aps") {
                    networks.keys.forEachIndexed { i, ssid ->
                        addJsonObject { put("ssid", ssid); put("rssi", -42 - 9 * i); put("isOpen", networks[ssid]!!.isEmpty()) }
                    }
                }
            }
            "POST /submit" -> {
                val o = Json.parseToJsonElement(request.body.readUtf8()).jsonObject
                val ssid = o["ssid"]?.jsonPrimitive?.content.orEmpty()
                val error = when (networks[ssid]) {
                    null -> "附近没有找到「$ssid」"
                    o["password"]?.jsonPrimitive?.content.orEmpty() -> null
                    else -> "Wi-Fi 密码不正确"
                }
                if (error == null) { connectedSsid = ssid; online = true }
                buildJsonObject { put("success", error == null); error?.let { put("error", it) } }
            }
            else -> return MockResponse().setResponseCode(404)
        }
        return MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString())
    }

    /** A study session: the next [cards] cards of its queue, the first [wrong] of them answered wrong. */
    fun study(cards: Int, wrong: Int = 0, minutes: Int = cards, day: LocalDate = LocalDate.now()) {
        check(online) { "the reader is offline" }
        backend.deviceSeen(device())
        val picked = backend.queue(deviceCode).take(cards)
        backend.report(deviceCode, day, minutes, picked.mapIndexed { i, c -> c to (i >= wrong) })
    }

    /** Answers every pending quiz, the first [wrong] items of each with a wrong option. */
    fun takeQuizzes(wrong: Int = 0) {
        check(online) { "the reader is offline" }
        for ((quizId, items) in backend.pendingQuizzes(deviceCode)) {
            backend.answerQuiz(quizId, items.mapIndexed { i, it ->
                val right = it.answerIdx ?: 0
                if (i < wrong && it.options.size > 1) (right + 1) % it.options.size else right
            })
        }
    }

    fun stop() = portal.shutdown()

    companion object {
        /** Starts a reader's setup portal on 127.0.0.1 at a free port. */
        fun start(backend: BackendStub, deviceCode: String = "MZ-R7K2-Q4F9", online: Boolean = false): ReaderDeviceStub =
            ReaderDeviceStub(backend, deviceCode, online = online).apply {
                portal.dispatcher = this
                portal.start(InetAddress.getByName("127.0.0.1"), 0)
            }
    }
}
