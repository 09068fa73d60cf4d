package ai.meltenix.parent.data

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.MeResponse
import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json

/**
 * Session state kept on the device between launches: the last `me` payload, the current child,
 * whether setup finished and which update version the parent postponed. [clear] wipes it on logout.
 */
@Singleton
class SessionStore @Inject constructor(
    @ApplicationContext context: Context,
    private val json: Json,
) {
    /**
     * Private to this app. All session keys share this one file, which clear() wipes as a whole.
     */
    private val prefs = context.getSharedPreferences("mozhi_session", Context.MODE_PRIVATE)

    /** An entry that no longer decodes reads as null. */
    var cachedMe: MeResponse?
        get() = prefs.getString(KEY_ME, null)
            ?.let { runCatching { json.decodeFromString(MeResponse.serializer(), it) }.getOrNull() }
        set(value) {
            // A null value removes the key, so the getter then returns null. apply() writes in the
            // background, and a read right after it already sees the new value.
            prefs.edit()
                .putString(KEY_ME, value?.let { json.encodeToString(MeResponse.serializer(), it) })
                .apply()
        }

    var currentChildId: String?
        get() = prefs.getString(KEY_CHILD, null)
        set(value) {
            // Like cachedMe, a null id removes the key.
            prefs.edit().putString(KEY_CHILD, value).apply()
        }

    /**
     * The child whose id is current; when that child is gone, the first one becomes current.
     * An empty list gives null.
     */
    fun resolveCurrentChild(children: List<Child>): Child? {
        // With children [a, b] and stored id "c", child a is chosen and "a" is stored. With an
        // empty list, null is chosen and the stored id is removed.
        val chosen = children.firstOrNull { it.id == currentChildId } ?: children.firstOrNull()
        // The id is written only when it changes, so repeated calls with the same list do not
        // touch the prefs.
        if (chosen?.id != currentChildId) currentChildId = chosen?.id
        return chosen
    }

    fun getSetupDone(): Boolean = prefs.getBoolean(KEY_SETUP_DONE, false)

    fun setSetupDone(done: Boolean) {
        prefs.edit().putBoolean(KEY_SETUP_DONE, done).apply()
    }

    fun getIgnoredUpdateVersion(): String? = prefs.getString(KEY_IGNORED_UPDATE, null)

    fun setIgnoredUpdateVersion(versionName: String) {
        // Only a single postponed version is kept, and a new one replaces the old.
        prefs.edit().putString(KEY_IGNORED_UPDATE, versionName).apply()
    }

    fun clear() {
        // This removes all four keys, so the setup flag and the postponed update version are reset
        // along with the session.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_ME = "cached_me"
        const val KEY_CHILD = "current_child_id"
        const val KEY_SETUP_DONE = "setup_done"
        const val KEY_IGNORED_UPDATE = "ignored_update_version"
    }
}
