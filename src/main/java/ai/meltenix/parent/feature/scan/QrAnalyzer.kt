package ai.meltenix.parent.feature.scan

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * CameraX ImageAnalysis Analyzer，zxing 解码 QR，回调 onCode(内容)。
 * 回调在分析线程，调用方需切主线程。可由 [active] 开关暂停解码。
 */
class QrAnalyzer(
    active: Boolean = true,
    private val onCode: (String) -> Unit,
) : ImageAnalysis.Analyzer {

    /** 解码开关：false 时帧直接关闭，不解码。 */
    @Volatile var active: Boolean = active

    /**
     * One reader is reused for every frame, so each decode attempt must end with reset to clear
     * its state.
     */
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true,
            ),
        )
    }

    /**
     * The frame must be closed on every path, or CameraX stops delivering new frames.
     */
    override fun analyze(image: ImageProxy) {
        if (!active) {
            image.close()
            return
        }
        try {
            // Empty decoded text is dropped, so onCode only gets non-empty strings.
            decode(image)?.takeIf { it.isNotEmpty() }?.let(onCode)
        } catch (_: Throwable) {
            // 分析异常静默跳帧
        } finally {
            image.close()
        }
    }

    private fun decode(image: ImageProxy): String? {
        // Only the first plane (luminance) is read, which is enough for a grayscale QR decode.
        val plane: ImageProxy.PlaneProxy = image.planes.firstOrNull() ?: return null
        val buffer = plane.buffer
        val bytes = ByteArray(buffer.remaining()).also { buffer.get(it) }
        val width = image.width
        val height = image.height
        // rowStride is passed as the data width, so padded rows still line up, while width limits
        // the crop.
        val source = PlanarYUVLuminanceSource(
            bytes,
            plane.rowStride,
            height,
            0, 0,
            width, height,
            false,
        )
        val binary = BinaryBitmap(HybridBinarizer(source))
        return try {
            reader.decodeWithState(binary).text
        } catch (_: Throwable) {
            // 原向未识别，尝试旋转 90° 再识
            try {
                // If the upright pass fails, a second pass on a 90° rotated image is tried; if
                // that also fails, the result is null.
                // PlanarYUVLuminanceSource can't rotate itself, so the luminance is turned here:
                // row r of the turned image is column width-1-r of the frame.
                val stride = plane.rowStride
                val turned = ByteArray(width * height) { i -> bytes[(i % height) * stride + width - 1 - i / height] }
                val rotated = PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false)
                val binaryRot = BinaryBitmap(HybridBinarizer(rotated))
                reader.decodeWithState(binaryRot).text
            } catch (_: Throwable) {
                null
            }
        } finally {
            reader.reset()
        }
    }
}
