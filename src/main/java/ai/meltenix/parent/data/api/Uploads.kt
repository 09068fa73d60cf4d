/*
 * Builds the multipart parts that MozhiApi's AI upload calls send, wrapping raw bytes in request
 * bodies with a fixed or caller-supplied MIME type under a set form field name.
 */
package ai.meltenix.parent.data.api

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

object Uploads {
    fun imageParts(images: List<ByteArray>): List<MultipartBody.Part> =
        images.mapIndexed { i, bytes ->
            val body = bytes.toRequestBody("image/jpeg".toMediaType())
            // File names count from one, so two images become photo-1.jpg and photo-2.jpg, both
            // under the field image.
            MultipartBody.Part.createFormData("image", "photo-${i + 1}.jpg", body)
        }

    fun pdfPart(data: ByteArray, filename: String = "import.pdf"): MultipartBody.Part {
        val body = data.toRequestBody("application/pdf".toMediaType())
        return MultipartBody.Part.createFormData("pdf", filename, body)
    }

    fun docPart(data: ByteArray, filename: String, mimeType: String): MultipartBody.Part {
        val body = data.toRequestBody(mimeType.toMediaType())
        return MultipartBody.Part.createFormData("file", filename, body)
    }
}
