/*
 * Implements a suspending function type so it can be handed to a launcher. The scope argument is
 * unused, and only the compression leaves the caller's context.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.ToastCenter
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 拍照回调：在 IO 线程把拍得的照片文件压缩成 JPEG，随后结束加载状态；
 * 压缩失败时提示重试，成功则生成缩略图并作为 PickedImage 追加。
 */
internal class CameraCaptureTask(
    private val file: File,
    private val isLoadingPhotos: MutableState<Boolean>,
    private val picked: SnapshotStateList<PickedImage>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val jpeg = withContext(Dispatchers.IO) {
            ImageUtil.compressFileToJpeg(file)
        }

        // Cleared before the branch so loading ends on both failure and success. Thumbnailing
        // below still runs on the caller's context.
        isLoadingPhotos.value = false

        if (jpeg == null) {
            ToastCenter.show("图片读取失败，请重试")
        } else {
            val thumb = ImageUtil.thumbnail(jpeg)

            appendImages(picked, listOf(PickedImage(thumbnail = thumb, jpeg = jpeg)))
        }
    }
}
