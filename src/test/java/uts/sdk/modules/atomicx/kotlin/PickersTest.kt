/*
 * Tests the two album pickers using Robolectric's activity, media store and dialog shadows. Every
 * callback is recorded in log as (tag, first argument), so the tests can assert both the order of
 * calls and their JSON payloads. media() inserts rows whose content stream is the display name
 * itself. Reading a returned item's path therefore shows which row was copied. The single-image
 * test answers the GET_CONTENT request the picker starts. The album tests tick items in the
 * AlertDialog list and press its buttons.
 */
package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore.Audio
import android.provider.MediaStore.Images
import android.provider.MediaStore.Video
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import testutil.idleMain
import testutil.startHost
import uts.sdk.modules.tuikitAtomicX.pickSingleImageFromAlbumByJs
import uts.sdk.modules.tuikitAtomicX.showAlbumPickerByJs
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PickersTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh set-up activity and an
     * empty log.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val log = mutableListOf<Pair<String, Any?>>()
    private fun cb(tag: String) = object : UTSCallback() {
        // Only the first argument is kept. The callback returns the Boolean result of log.add.
        override fun invoke(vararg args: Any?): Any? = log.add(tag to args.firstOrNull())
    }
    /**
     * Polls up to 500 times, sleeping 10 ms and idling the main looper each time, so it waits
     * about 5 seconds at most. Once the tag appears, the remaining rounds do nothing. It never
     * fails by itself; a timeout shows up in the assertions that follow.
     */
    private fun waitFor(tag: String) = repeat(500) { if (log.none { it.first == tag }) { Thread.sleep(10); idleMain() } }
    /**
     * Expects a returned item to carry a "path" to a local file. Because media() streams the
     * display name, the text read back is the name of the row that was copied.
     */
    private fun read(item: JSONObject) = File(item.getString("path")).readText()

    /** Adds a file to Robolectric's media store, its name as content (read from a registered stream). */
    private fun media(collection: Uri, name: String, mimeType: String): Uri {
        // The raw keys are MediaStore's DISPLAY_NAME and MIME_TYPE columns.
        val values = ContentValues().apply { put("_display_name", name); put("mime_type", mimeType) }
        val uri = activity.contentResolver.insert(collection, values)!!
        // Without a registered stream, openInputStream on this shadow content URI would have
        // nothing to return.
        shadowOf(activity.contentResolver).registerInputStream(uri, name.byteInputStream())
        return uri
    }

    @Before fun setUp() = startHost(activity)

    @Test fun pickSingleImage_copiesThePickOrCancels() {
        val uri = media(Images.Media.EXTERNAL_CONTENT_URI, "a.png", "image/png")
        pickSingleImageFromAlbumByJs(cb("ok"), cb("cancel"))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        // The result for requestCode + 1 comes first. log.single() below then proves that a result
        // for another request reaches neither callback.
        UTSAndroid.dispatchActivityResult(started.requestCode + 1, Activity.RESULT_OK, Intent().setData(uri))
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        waitFor("ok")
        val image = JSONObject(log.single().second as String)
        assertEquals("a.png", read(image))
        assertEquals("image/png", image.getString("mimeType"))

        // The cancel below reuses the first request's code, so the test expects every pick to use
        // the same request code. A RESULT_CANCELED with null data must end in the cancel callback,
        // after the earlier "ok".
        pickSingleImageFromAlbumByJs(cb("ok"), cb("cancel"))
        UTSAndroid.dispatchActivityResult(started.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(listOf("ok", "cancel"), log.map { it.first })
    }

    @Test fun albumPicker_confirmsPicksInOrderUpToMaxCount() {
        media(Images.Media.EXTERNAL_CONTENT_URI, "a.jpg", "image/jpeg")
        media(Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4")
        media(Images.Media.EXTERNAL_CONTENT_URI, "b.png", "image/png")
        media(Audio.Media.EXTERNAL_CONTENT_URI, "song.mp3", "audio/mpeg")
        // maxCount 2 limits the picks. The session id "s1" must come back in the processing
        // payload.
        showAlbumPickerByJs("{\"maxCount\":2}", "{\"primaryColor\":\"#FF0000\"}", "s1",
            cb("confirm"), cb("processing"), cb("processed"), cb("cancel"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val names = shadowOf(dialog).items.map { it.toString() }
        // Sorted because the test does not fix the list order. Expects images and videos to be
        // offered but the audio row to be left out.
        assertEquals(listOf("a.jpg", "b.png", "clip.mp4"), names.sorted())
        // Ticked against the list's order; b.png is one over maxCount and stays unpicked.
        val order = names.filter { it != "b.png" }.reversed()
        (order + "b.png").forEach { shadowOf(dialog).clickOnItem(names.indexOf(it)) }
        // By now order holds the two names other than b.png, in reverse list order. For example,
        // list [a.jpg, b.png, clip.mp4] gives [clip.mp4, a.jpg]. Confirming must return them in
        // tick order, not list order.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleMain()
        waitFor("confirm")
        // Exactly three callbacks are expected: processing, then processed, then confirm.
        assertEquals(listOf("processing", "processed", "confirm"), log.map { it.first })
        assertEquals("s1", JSONObject(log[0].second as String).getString("sessionId"))
        val picked = JSONArray(log[2].second as String)
        // Each picked file's content is its source name, so this checks both which items were
        // copied and their order.
        assertEquals(order, (0 until picked.length()).map { read(picked.getJSONObject(it)) })
        assertEquals(order.map { if (it == "a.jpg") "image/jpeg" else "video/mp4" },
            (0 until picked.length()).map { picked.getJSONObject(it).getString("mimeType") })
    }

    @Test fun albumPicker_cancelOrBackCallsOnCancel() {
        // Closes the picker once with the negative button and once with cancel(), as the back key
        // does. Each close must call onCancel once and nothing else.
        for (back in listOf(false, true)) {
            showAlbumPickerByJs("{}", "{}", "s", cb("confirm"), cb("processing"), cb("processed"), cb("cancel"))
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            if (back) dialog.cancel() else dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            idleMain()
        }
        assertEquals(listOf("cancel", "cancel"), log.map { it.first })
    }
}
