/*
 * Holds one picked image as an optional thumbnail plus JPEG bytes, keyed by a random UUID.
 */
package ai.meltenix.parent.feature.library

import android.graphics.Bitmap
import java.util.UUID

internal data class PickedImage(
    val id: String = UUID.randomUUID().toString(),
    val thumbnail: Bitmap?,
    val jpeg: ByteArray,
)
