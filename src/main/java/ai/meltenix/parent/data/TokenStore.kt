/*
 * Keeps one auth token in a preferences DataStore, mirrored in an atomic cache for non-suspending
 * reads. The cache is seeded by a blocking read at construction, refreshed as the token flow
 * emits, and set before each blocking save or clear.
 */
package ai.meltenix.parent.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.runBlocking

private val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore(name = "mozhi_token")

/**
 * Persists the parent's auth token in a plain preferences DataStore.
 *
 * [currentToken] reads the cached value synchronously, without touching the store.
 */
@Singleton
class TokenStore @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    private val key = stringPreferencesKey("token")

    // Blocks the constructing thread for the first stored value; null when no token was saved.
    private val cached = AtomicReference(runBlocking { context.tokenDataStore.data.first()[key] })

    // Refreshes the cache only while something collects this flow.
    val token: Flow<String?> = context.tokenDataStore.data
        .map { it[key] }
        .onEach { cached.set(it) }

    val currentToken: String?
        get() = cached.get()

    fun save(value: String) {
        // Updated before the blocking edit, so currentToken already returns the new value during
        // the write.
        cached.set(value)
        runBlocking { context.tokenDataStore.edit { it[key] = value } }
    }

    fun clear() {
        cached.set(null)
        runBlocking { context.tokenDataStore.edit { it.remove(key) } }
    }
}
