package ai.meltenix.parent.data

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * Last-seen screen data as JSON files in the app's cache dir, one file per key, so a screen can
 * show it before the network answers.
 */
class DiskCache @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) {
    /**
     * The folder lives under the cache dir, so the system may delete entries at any time; load()
     * then returns null, as for a missing entry.
     */
    private val dir = File(context.cacheDir, "mz_cache")

    /** Null when the entry is absent or no longer decodes; never throws. */
    fun <T> load(key: String, serializer: KSerializer<T>): T? =
        runCatching { json.decodeFromString(serializer, file(key).readText()) }.getOrNull()

    /**
     * Every failure is swallowed. A failed or partial write makes the next load() return null or
     * the older data.
     */
    fun <T> save(key: String, value: T, serializer: KSerializer<T>) {
        runCatching {
            dir.mkdirs()
            file(key).writeText(json.encodeToString(serializer, value))
        }
    }

    /**
     * The key becomes the file name as is, so it must be a valid file name; key "home" maps to
     * mz_cache/home.json.
     */
    private fun file(key: String) = File(dir, "$key.json")
}
