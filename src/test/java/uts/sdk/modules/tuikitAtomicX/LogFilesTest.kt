/*
 * Tests the log-file listing and sharing bridges. make() creates each file, with its parent
 * folders, holding its own name as content. listed() parses the JSON that fetchLogFileListByJs
 * returns into the list of filePath values. Sharing is addressed by row index into that list.
 */
package uts.sdk.modules.tuikitAtomicX

import android.app.Activity
import android.content.Intent
import android.net.Uri
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.idleMain
import testutil.startHost

@RunWith(RobolectricTestRunner::class)
class LogFilesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Before fun host() = startHost(activity)

    private fun make(vararg files: File) = files.onEach { it.parentFile!!.mkdirs(); it.writeText(it.name) }

    private fun listed() = JSONArray(fetchLogFileListByJs()).let { a -> List(a.length()) { a.getJSONObject(it).getString("filePath") } }

    @Test fun listsLogFilesInScanOrder() {
        val imsdk = "com_tencent_imsdk_log"
        // Expected scan order: internal files/log, external files/log, then the IM SDK log folder
        // in the internal and external caches. Both .clog and .xlog files are listed from
        // files/log.
        val files = make(
            File(app.filesDir, "log/a.clog"), File(app.filesDir, "log/b.xlog"),
            File(app.getExternalFilesDir(null), "log/c.xlog"),
            File(app.cacheDir, "$imsdk/d.xlog"), File(app.externalCacheDir, "$imsdk/e.xlog"),
        )
        // f.clog in the cache's IM SDK folder must not be listed, so only .xlog is taken there.
        make(File(app.cacheDir, "$imsdk/f.clog"))
        assertEquals(files.map { it.absolutePath }, listed())
    }

    @Test fun sharesRowThroughFileProvider() {
        make(File(app.cacheDir, "com_tencent_imsdk_log/d.xlog"))
        // Called before sharing so that row 0 exists, here d.xlog. The test expects shareLogByJs
        // to index the last fetched list.
        listed()
        shareLogByJs(0)
        idleMain()
        // The started activity is a chooser, and the send intent it wraps is read from
        // EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("com.dordebex.teacher.atomicx.fileprovider", uri.authority)
        assertEquals("d.xlog", app.contentResolver.openInputStream(uri)!!.reader().readText())
        // The receiver needs this read grant to open the provider URI.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Index 1 is past the one-row list, so no activity may start.
        shareLogByJs(1)
        idleMain()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
