/*
 * Decodes an image made of an 8-byte header and row-packed 1-bit pixel rows into an ARGB Bitmap.
 * It returns null when the magic bytes, dimensions or data length fail the checks.
 */
package ai.meltenix.parent.feature.library

import android.graphics.Bitmap

/**
 * 墨水屏 .epd 格式解码 → Bitmap。
 * 格式：EP(2B) 2B w(2LE) h(2LE) + 行：ceil(w/8) 字节，bit1 = 黑，其余透明。
 */
object EpdDecoder {
    fun decode(data: ByteArray): Bitmap? {
        if (data.size < 8) return null
        if ((data[0].toInt() and 0xFF) != 'E'.code || (data[1].toInt() and 0xFF) != 'P'.code) return null
        // Width is little-endian in bytes 4–5, so bytes 0x20, 0x01 give 288; height is read the
        // same way from bytes 6–7.
        val w = (data[4].toInt() and 0xFF) or ((data[5].toInt() and 0xFF) shl 8)
        val h = (data[6].toInt() and 0xFF) or ((data[7].toInt() and 0xFF) shl 8)
        // 安全上限
        if (w <= 0 || h <= 0 || w > 4096 || h > 4096) return null
        // Each row is padded to a whole byte, so w = 10 takes 2 bytes per row.
        val bytesPerRow = (w + 7) / 8
        val expected = 8 + bytesPerRow * h
        if (data.size < expected) return null
        var off = 8
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            val rowOff = off + y * bytesPerRow
            for (x in 0 until w) {
                val byteIdx = rowOff + (x shr 3)
                // Bits are read most significant first, so x = 9 reads bit 6 of the row's second
                // byte.
                val bit = (data[byteIdx].toInt() shr (7 - (x and 7))) and 1
                // Cleared bits leave the pixel at 0, which is fully transparent.
                if (bit == 1) pixels[y * w + x] = 0xFF1A1A1A.toInt()
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }
}
