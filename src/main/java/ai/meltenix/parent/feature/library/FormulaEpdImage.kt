/*
 * Shows a formula image from a path, choosing the loader by its `.epd` suffix. Such paths are
 * fetched over HTTP on the IO dispatcher, decoded, stored in EpdImageCache and held in per-path
 * `bitmap` and `settled` state that picks between image, spinner and fallback. Any other path is
 * handed to coil, whose error callback flips a per-path flag to the fallback. `prefetchEpdImage`
 * lets callers warm the cache before the composable reads it.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.api.AppConfig
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Renders a formula image. `.epd` images are downloaded and decoded client-side by EpdDecoder,
// then drawn without filtering. Other URLs load through coil; if loading fails, the fallback
// text is shown instead.
private val EINK_INK = Color(0xFF1A1A1A)
private val EINK_MID = Color(0xFF5A5A5A)

/**
 * Only `.epd` paths go to the cache; any other path is ignored here and loaded by coil only when
 * drawn.
 */
fun prefetchEpdImage(path: String) {
    if (path.endsWith(".epd", ignoreCase = true)) {
        EpdImageCache.prefetch(path)
    }
}

@Composable
fun FormulaEpdImage(
    path: String,
    fallbackText: String?,
    modifier: Modifier = Modifier,
) {
    // Returning early keeps the coil request and its failure state out of composition for `.epd`
    // paths.
    if (path.endsWith(".epd", ignoreCase = true)) {
        EpdBitmapImage(path, fallbackText, modifier)
        return
    }

    // Keyed on path, so a failure for one image resets when the slot is reused for another path.
    val coilFailed = remember(path) { mutableStateOf(false) }
    if (coilFailed.value) {
        FormulaFallback(fallbackText, modifier)
        return
    }
    val context = LocalContext.current
    val request = ImageRequest.Builder(context).data(AppConfig.absoluteURL(path)).build()
    AsyncImage(
        model = request,
        contentDescription = null,
        modifier = modifier.fillMaxWidth().wrapContentSize(Alignment.Center),
        contentScale = ContentScale.Inside,
        filterQuality = FilterQuality.None,
        onError = { coilFailed.value = true },
    )
}

@Composable
private fun EpdBitmapImage(path: String, fallbackText: String?, modifier: Modifier) {
    // Seeding from the cache lets an already decoded image draw on the first frame, with no
    // spinner.
    val bitmap = remember(path) { mutableStateOf<Bitmap?>(EpdImageCache.get(path)) }
    // true once this slot has either produced a bitmap or definitively given up — avoids flashing
    // the fallback text while a (possibly cached) bitmap is still resolving
    val settled = remember(path) { mutableStateOf(EpdImageCache.get(path) != null) }

    LaunchedEffect(path) {
        // A bitmap cached after this slot was remembered (by a prefetch) is copied into state.
        EpdImageCache.get(path)?.let { bitmap.value = it; settled.value = true; return@LaunchedEffect }
        // Every failure collapses to null: no absolute URL, a non-200 status, a read error or a
        // decoder exception.
        val decoded = try {
            withContext(Dispatchers.IO) {
                val url = AppConfig.absoluteURL(path) ?: return@withContext null
                val conn = URL(url).openConnection() as HttpURLConnection
                // Connect and read each get 15 000 ms, so a stalled server ends in the fallback
                // after at most that long per phase.
                conn.connectTimeout = 15_000
                conn.readTimeout = 15_000
                try {
                    if (conn.responseCode != HttpURLConnection.HTTP_OK) return@withContext null
                    val bytes = conn.inputStream.use { stream -> stream.readBytes() }
                    EpdDecoder.decode(bytes)
                } finally {
                    // Runs on both success and failure, including a non-200 early return.
                    conn.disconnect()
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that leaving composition or changing `path` cancels the load instead of
            // counting as a failed download.
            throw e
        } catch (e: Throwable) {
            null
        }
        // Failures are not cached, so a later composition with the same path tries the download
        // again.
        if (decoded != null) {
            EpdImageCache.put(path, decoded)
            bitmap.value = decoded
        }
        // Set on both outcomes; with no bitmap this switches the slot from spinner to fallback.
        settled.value = true
    }

    val bmp = bitmap.value
    // Order matters: a bitmap wins, the spinner shows only while unsettled, and only a settled
    // slot with no bitmap reaches the fallback.
    when {
        bmp != null -> Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = null,
            modifier = modifier.fillMaxWidth().wrapContentSize(Alignment.Center),
            contentScale = ContentScale.Inside,
            filterQuality = FilterQuality.None,
        )
        // The fixed 28 dp row keeps layout from jumping much while the download is pending.
        !settled.value -> Box(
            modifier.fillMaxWidth().height(28.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.height(20.dp),
                strokeWidth = 2.dp,
                color = EINK_MID,
            )
        }
        else -> FormulaFallback(fallbackText, modifier)
    }
}

@Composable
private fun FormulaFallback(text: String?, modifier: Modifier) {
    // With no fallback text a failed image takes no space at all.
    if (text.isNullOrEmpty()) return
    Text(
        text = text,
        color = EINK_INK,
        fontSize = 24.sp,
        fontWeight = FontWeight.Bold,
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Center,
    )
}
