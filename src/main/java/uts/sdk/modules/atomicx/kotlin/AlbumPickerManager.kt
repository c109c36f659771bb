package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import org.json.JSONArray
import org.json.JSONObject

/**
 * Album picker: the device's photos and videos, newest first, in a multi-choice list dialog.
 * configJSON {"maxCount": n} caps how many may be picked (no cap without it); themeJSON
 * {"primaryColor": "#RRGGBB"} colours the dialog's buttons.
 */
class AlbumPickerManager {

    companion object {
        val shared = AlbumPickerManager()
    }

    private class Media(val id: Long, val uri: Uri, val name: String, val mimeType: String)

    fun show(configJSON: String, themeJSON: String, sessionId: String, activity: Activity,
             onPickConfirm: (String) -> Unit, onMediaProcessing: (String) -> Unit, onMediaProcessed: () -> Unit, onCancel: () -> Unit) {
        val maxCount = JSONObject(configJSON).optInt("maxCount", Int.MAX_VALUE)
        val primaryColor = JSONObject(themeJSON).optString("primaryColor")
        val media = queryMedia(activity)
        val checked = BooleanArray(media.size)
        // Indices of the ticked items, in the order they were ticked.
        val picked = mutableListOf<Int>()

        val dialog = AlertDialog.Builder(activity)
            .setMultiChoiceItems(media.map { it.name }.toTypedArray(), checked) { d, which, isChecked ->
                if (!isChecked) {
                    picked.remove(which)
                } else if (picked.size < maxCount) {
                    picked.add(which)
                } else {
                    // Over the cap: the tick is undone.
                    checked[which] = false
                    (d as AlertDialog).listView.setItemChecked(which, false)
                }
            }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                confirm(activity, sessionId, picked.map { media[it] }, onPickConfirm, onMediaProcessing, onMediaProcessed)
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel() }
            .setOnCancelListener { onCancel() }
            .show()
        if (primaryColor.isNotEmpty()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(primaryColor))
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(primaryColor))
        }
    }

    private fun queryMedia(activity: Activity): List<Media> {
        val media = mutableListOf<Media>()
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.MIME_TYPE
        )
        // Photos and videos are told apart by their MIME type.
        val selection = "${MediaStore.Files.FileColumns.MIME_TYPE} LIKE ? OR ${MediaStore.Files.FileColumns.MIME_TYPE} LIKE ?"
        activity.contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection,
            arrayOf("image/%", "video/%"), "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val mimeType = cursor.getString(2)
                val base = if (mimeType.startsWith("image/"))
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                media.add(Media(id, ContentUris.withAppendedId(base, id), cursor.getString(1), mimeType))
            }
        }
        return media
    }

    /**
     * Announces the items, copies them into the app's cache off the main thread, then answers on
     * the main thread: onMediaProcessed, and onPickConfirm with [{"path", "mimeType", "size"}] in pick order.
     */
    private fun confirm(activity: Activity, sessionId: String, items: List<Media>, onPickConfirm: (String) -> Unit,
                        onMediaProcessing: (String) -> Unit, onMediaProcessed: () -> Unit) {
        val processing = JSONArray()
        items.forEach { processing.put(JSONObject().put("name", it.name).put("mimeType", it.mimeType)) }
        onMediaProcessing(JSONObject().put("sessionId", sessionId).put("items", processing).toString())
        Thread {
            val result = JSONArray()
            for (item in items) {
                // The id keeps items of the same name apart.
                val file = copyToCache(activity, item.uri, "${item.id}_${item.name}")
                result.put(JSONObject().put("path", file.absolutePath).put("mimeType", item.mimeType).put("size", file.length()))
            }
            activity.runOnUiThread {
                onMediaProcessed()
                onPickConfirm(result.toString())
            }
        }.start()
    }
}
