/*
 * Compresses each Uri in order on the caller's context. Successes are kept in input order, and
 * failures are counted in a shared IntRef.
 */
package ai.meltenix.parent.feature.library

import android.content.Context
import android.net.Uri
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/** 逐张压缩相册 Uri；维护失败数，返回压缩成功的候选。 */
internal class PhotoLoader(
    private val uris: List<Uri>,
    private val context: Context,
    private val failed: Ref.IntRef
) : suspend (CoroutineScope) -> List<PickedImage> {
    override suspend fun invoke(scope: CoroutineScope): List<PickedImage> {
        val ok = mutableListOf<PickedImage>()

        for (uri in uris) {
            val img = ImageUtil.compressUriToJpeg(context, uri)?.let { jpeg ->
                PickedImage(thumbnail = ImageUtil.thumbnail(jpeg), jpeg = jpeg)
            }
            if (img != null) {
                ok += img
            } else {
                // Incremented without reset, so the count adds onto whatever the ref already held.
                failed.element++
            }
        }

        return ok
    }
}
