/*
 * Each public call wraps decode and encode in runCatching, so a thrown error also ends as null.
 * decode is handed a reading lambda because it reads the source twice.
 */
package ai.meltenix.parent.feature.library

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.io.File

/** 图片压缩：照片与相册图片按 2 的幂降采样到长边接近 [MAX_EDGE]，再编码为 JPEG；失败时返回 null。 */
internal object ImageUtil {
    /**
     * Long-edge bound in pixels for uploads; THUMB_EDGE bounds thumbnails, and QUALITY is the JPEG
     * quality on the 0 to 100 scale.
     */
    private const val MAX_EDGE = 1600
    private const val THUMB_EDGE = 240
    private const val QUALITY = 85

    fun compressFileToJpeg(file: File): ByteArray? = runCatching {
        encode(decode(MAX_EDGE) { opts -> BitmapFactory.decodeFile(file.path, opts) })
    }.getOrNull()

    fun compressUriToJpeg(context: Context, uri: Uri): ByteArray? = runCatching {
        val resolver = context.contentResolver
        // A fresh stream is opened on each read, because the bounds pass consumes the first one.
        encode(decode(MAX_EDGE) { opts -> resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) } })
    }.getOrNull()

    fun thumbnail(bytes: ByteArray): Bitmap? = runCatching {
        decode(THUMB_EDGE) { opts -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts) }
    }.getOrNull()

    /** Reads the bounds first, then decodes with the power-of-two sample size that fits [edge]. */
    private fun decode(edge: Int, read: (BitmapFactory.Options) -> Bitmap?): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        read(bounds)
        var sample = 1
        // Halves until one more halving would drop below edge. A 4000×3000 photo at 1600 gives
        // sample 2 (4000/4 = 1000 < 1600), decoding 2000×1500; sources under twice edge keep
        // sample 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= edge) sample *= 2
        return read(BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private fun encode(bitmap: Bitmap?): ByteArray? {
        bitmap ?: return null
        val out = ByteArrayOutputStream()
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) return null
        return out.toByteArray()
    }
}
