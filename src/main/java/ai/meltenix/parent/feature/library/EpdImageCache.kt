/*
 * Keeps decoded bitmaps in a memory-bounded LRU cache keyed by image path, and fills it in the
 * background. prefetch turns the path into a URL, downloads it on the IO dispatcher, decodes it
 * with EpdDecoder and stores the result under the original path. A synchronized set of in-flight
 * paths stops a path that is already downloading from being fetched again.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.api.AppConfig

import android.graphics.Bitmap
import android.util.LruCache

import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object EpdImageCache {
    /**
     * The capacity counts bytes because sizeOf returns byteCount; a 1000×1000 ARGB_8888 bitmap
     * uses 4,000,000 of the 33,554,432 bytes.
     */
    private val cache = object : LruCache<String, Bitmap>(32 * 1024 * 1024) { // 32MB
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }
    private val prefetching = Collections.synchronizedSet(mutableSetOf<String>())

    fun get(key: String): Bitmap? = cache.get(key)
    fun put(key: String, value: Bitmap) { cache.put(key, value) }

    /** 后台预取一个 imagePath 并解码 */
    fun prefetch(path: String) {
        if (path.isEmpty() || get(path) != null || path in prefetching) return
        val url = AppConfig.absoluteURL(path) ?: return
        prefetching.add(path)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    connectTimeout = 15_000
                    readTimeout = 15_000
                }
                try {
                    // Non-200 responses and bodies that fail to decode store nothing.
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        val bytes = conn.inputStream.use { it.readBytes() }
                        EpdDecoder.decode(bytes)?.let { put(path, it) }
                    }
                } finally { conn.disconnect() }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it propagates; any other error is swallowed, and the
                // path stays uncached so a later call can retry it.
                throw e
            } catch (_: Throwable) {
            } finally {
                // The path is unmarked after every outcome, which allows a new prefetch of it.
                prefetching.remove(path)
            }
        }
    }
}
