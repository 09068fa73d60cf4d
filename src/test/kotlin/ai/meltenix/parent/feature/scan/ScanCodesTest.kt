/*
 * Unit tests for how the scanner reads device codes and provisioning links, and for QrAnalyzer.
 * Also defines qrFrame, which ReaderJobsTest uses too. qrFrame renders a QR code with ZXing into a
 * luminance plane and wraps it in a dynamic-proxy ImageProxy that answers only the methods a
 * decoder needs. The analyzer test counts close calls to check that every frame is released,
 * whether or not it is decoded.
 */
package ai.meltenix.parent.feature.scan

import android.app.Application
import android.graphics.ImageFormat
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A YUV frame as CameraX hands it over: the Y plane, rows padded past the width. */
internal fun qrFrame(text: String, onClose: () -> Unit = {}): ImageProxy {
    val size = 240
    val stride = 256
    val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
    // Byte i is column i % stride and row i / stride. Dark modules are 0 and everything else is -1
    // (0xFF, white), including the 16 padding bytes at the end of each 256-byte row. A decoder
    // that ignored the row stride would therefore misread the code.
    val y = ByteArray(stride * size) { i -> if (i % stride < size && bits[i % stride, i / stride]) 0 else -1 }
    val plane = object : ImageProxy.PlaneProxy {
        override fun getRowStride() = stride
        override fun getPixelStride() = 1
        override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(y)
    }
    // Any method not matched below returns null. close() runs onClose so callers can count it.
    return Proxy.newProxyInstance(ImageProxy::class.java.classLoader, arrayOf(ImageProxy::class.java)) { _, m, _ ->
        when (m.name) {
            "getWidth", "getHeight" -> size
            "getFormat" -> ImageFormat.YUV_420_888
            "getPlanes" -> arrayOf(plane)
            "close" -> onClose()
            else -> null
        }
    } as ImageProxy
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanCodesTest {
    @Test
    fun deviceCodeIsFoundInsideAnyTextOrNot() {
        // The code is found inside a URL and returned upper-cased. A three-character group or a
        // prefix other than MZ gives null.
        assertEquals("MZ-AB12-CD34", ScanDeviceCode.extract("https://x.example/d?c=mz-ab12-cd34&v=2"))
        assertNull(ScanDeviceCode.extract("MZ-AB1-CD34"))
        assertNull(ScanDeviceCode.extract("MC-AB12-CD34"))
    }

    @Test
    fun provisionLinkNeedsHostPathAndAMozhiSsid() {
        // Both http and https are accepted, and the percent-encoded ssid must give the same result
        // as the plain one. Another host, another path, an ssid without the expected prefix, no
        // ssid, or a bare code all give null.
        assertEquals("墨知-A1", ProvisionLink.ssid("https://portal.device.example/prov?ssid=墨知-A1"))
        assertEquals("墨知-A1", ProvisionLink.ssid("http://portal.device.example/prov?ssid=%E5%A2%A8%E7%9F%A5-A1"))
        assertNull(ProvisionLink.ssid("https://other.example/prov?ssid=墨知-A1"))
        assertNull(ProvisionLink.ssid("https://portal.device.example/setup?ssid=墨知-A1"))
        assertNull(ProvisionLink.ssid("https://portal.device.example/prov?ssid=Home"))
        assertNull(ProvisionLink.ssid("https://portal.device.example/prov"))
        assertNull(ProvisionLink.ssid("MZ-AB12-CD34"))
    }

    @Test
    fun analyzerDecodesAQrFrameOnlyWhileActive() {
        val codes = mutableListOf<String>()
        var closed = 0
        // While inactive the frame is closed but not decoded. That is why closed reaches 2 while
        // only one code is collected.
        val analyzer = QrAnalyzer(active = false) { codes += it }
        analyzer.analyze(qrFrame("MZ-AB12-CD34") { closed++ })
        assertEquals(emptyList<String>(), codes)
        analyzer.active = true
        analyzer.analyze(qrFrame("MZ-AB12-CD34") { closed++ })
        assertEquals(listOf("MZ-AB12-CD34"), codes)
        assertEquals(2, closed)
    }
}
