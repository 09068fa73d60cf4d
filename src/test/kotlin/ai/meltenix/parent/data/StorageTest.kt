package ai.meltenix.parent.data

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.Family
import ai.meltenix.parent.data.model.MeResponse
import ai.meltenix.parent.data.model.User
import ai.meltenix.parent.di.NetworkModule
import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * This runs under a plain Application rather than the manifest's, so only the stores under test
 * are built.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StorageTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val json = NetworkModule.provideJson()
    private val kids = listOf(Child("c1", "小宇"), Child("c2", "小墨"))

    @Test
    fun diskCacheRoundTripAndUnreadableEntry() {
        val cache = DiskCache(context, json)
        assertNull(cache.load("today_u1", Child.serializer()))
        cache.save("today_u1", kids[1], Child.serializer())
        // A fresh instance is used, so the value must come from the file on disk.
        assertEquals(kids[1], DiskCache(context, json).load("today_u1", Child.serializer()))
        // Entries live at cacheDir/mz_cache/<key>.json. A corrupt file loads as null instead of
        // throwing.
        File(context.cacheDir, "mz_cache/today_u1.json").writeText("{not json")
        assertNull(cache.load("today_u1", Child.serializer()))
    }

    @Test
    fun sessionSurvivesANewInstanceUntilCleared() {
        val store = SessionStore(context, json)
        store.cachedMe = MeResponse(User("u1", "王"), Family("f1"), kids)
        store.currentChildId = "c2"
        store.setSetupDone(true)
        store.setIgnoredUpdateVersion("1.0.3")

        // A new instance reads only what the first one persisted.
        val again = SessionStore(context, json)
        assertEquals("王", again.cachedMe?.user?.name)
        assertEquals("c2", again.currentChildId)
        assertTrue(again.getSetupDone())
        assertEquals("1.0.3", again.getIgnoredUpdateVersion())

        again.clear()
        val cleared = SessionStore(context, json)
        assertNull(cleared.cachedMe)
        assertNull(cleared.currentChildId)
        assertFalse(cleared.getSetupDone())
    }

    @Test
    fun currentChildFallsBackToTheFirstWhenItIsGone() {
        val store = SessionStore(context, json)
        store.currentChildId = "c2"
        assertEquals("c2", store.resolveCurrentChild(kids)?.id)
        // "c2" is not in the list, so the first child is chosen and the stored id is overwritten,
        // as the next line checks.
        assertEquals("c1", store.resolveCurrentChild(kids.take(1))?.id)
        assertEquals("c1", store.currentChildId)
        // An empty list gives null.
        assertNull(store.resolveCurrentChild(emptyList()))
    }
}
