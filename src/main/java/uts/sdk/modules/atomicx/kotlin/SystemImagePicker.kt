package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap
import org.json.JSONObject
import java.io.File

/**
 * Picks one image with the system picker. The result comes back through onActivityResult, which
 * copies the image into the app's cache and answers {"path", "mimeType", "size"}.
 */
object SystemImagePicker {
    private const val REQUEST_CODE = 0x5A01

    // Callbacks of the pick in progress; a new pick replaces them.
    private var onSuccess: ((String) -> Unit)? = null
    private var onCancel: (() -> Unit)? = null

    fun pickSingleImage(activity: Activity, onSuccess: (String) -> Unit, onCancel: () -> Unit) {
        this.onSuccess = onSuccess
        this.onCancel = onCancel
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val success = onSuccess
        val cancel = onCancel
        onSuccess = null
        onCancel = null
        val uri = data?.data
        if (resultCode != Activity.RESULT_OK || uri == null) {
            cancel?.invoke()
            return
        }
        // The copy runs off the main thread; the answer comes back on it.
        Thread {
            // The extension follows the picked image's type where the type is known.
            val mimeType = activity.contentResolver.getType(uri)
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)?.let { ".$it" } ?: ""
            val file = copyToCache(activity, uri, "image_${System.currentTimeMillis()}$extension")
            val json = JSONObject().put("path", file.absolutePath).put("mimeType", mimeType)
                .put("size", file.length()).toString()
            activity.runOnUiThread { success?.invoke(json) }
        }.start()
    }
}

/** Copies what uri names into the app's cache dir (folder "picker") as fileName, and returns the copy. */
internal fun copyToCache(context: Context, uri: Uri, fileName: String): File {
    val dir = File(context.cacheDir, "picker")
    dir.mkdirs()
    val file = File(dir, fileName)
    context.contentResolver.openInputStream(uri)!!.use { input ->
        file.outputStream().use { input.copyTo(it) }
    }
    return file
}
