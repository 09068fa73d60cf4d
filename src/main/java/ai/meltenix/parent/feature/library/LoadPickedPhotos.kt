/*
 * Decodes picked URIs off the main thread, counting failures, then clears the loading flag,
 * reports failures by toast and appends the decoded images to the picked list.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.ToastCenter
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadPickedPhotos(
    uris: List<Uri>,
    context: Context,
    isLoadingPhotos: MutableState<Boolean>,
    picked: SnapshotStateList<PickedImage>,
) {
    // Number of images that could not be read
    var failed = 0
    val decoded = withContext(Dispatchers.IO) {
        // mapNotNull keeps input order and drops failed URIs; with three URIs where one throws,
        // two images are appended and the toast reports 1.
        uris.mapNotNull { uri ->
            runCatching { context.loadPickedImage(uri) }
                .onFailure { failed += 1 }
                .getOrNull()
        }
    }
    isLoadingPhotos.value = false
    if (failed > 0) ToastCenter.show("$failed 张图片读取失败")
    appendImages(picked, decoded)
}
