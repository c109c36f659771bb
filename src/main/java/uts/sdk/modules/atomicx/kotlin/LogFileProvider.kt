/*
 * Scans the app's log directories for .clog and .xlog files, returns them to the caller as a JSON
 * array of fileName/filePath objects, and can share one of them through the system share chooser.
 * Each fetch rebuilds an in-memory list in the same order as the JSON array. shareLog picks its
 * file by row index from that list, so fetchLogfileList must run before any shareLog call. Sharing
 * first tries a FileProvider content Uri and falls back to a file Uri.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import org.json.JSONArray
import org.json.JSONObject

/**
 * Android 端日志文件提供器
 * 提供 IM SDK 日志文件列表查询与系统 Share Sheet 分享能力
 */
class LogFileProvider {

    companion object {
        val shared = LogFileProvider()
    }

    /**
     * Element i here matches element i of the JSON returned by the last fetch, which is how
     * shareLog resolves a row.
     */
    private val fileModelArray = mutableListOf<Pair<String, String>>() // (fileName, filePath)

    fun fetchLogfileList(context: Context): String {
        // Without clearing, entries from earlier fetches would stay in front and shift every row
        // index.
        fileModelArray.clear()
        val jsonArray = JSONArray()
        
        // Check getFilesDir() (internal storage) and getExternalFilesDir(null) (external storage)
        val logDirsToCheck = mutableListOf<File>()
        context.getFilesDir()?.let { logDirsToCheck.add(File(it, "log")) }
        context.getExternalFilesDir(null)?.let { logDirsToCheck.add(File(it, "log")) }
        
        // Each directory is walked twice, so all its .clog files come before its .xlog files in
        // the result.
        for (dir in logDirsToCheck) {
            collectFiles(dir, ".clog", jsonArray)
            collectFiles(dir, ".xlog", jsonArray)
        }
        
        // Check cache dirs for com_tencent_imsdk_log -> .xlog
        val cacheDirsToCheck = mutableListOf<File>()
        cacheDirsToCheck.add(File(context.getCacheDir(), "com_tencent_imsdk_log"))
        context.getExternalCacheDir()?.let { cacheDirsToCheck.add(File(it, "com_tencent_imsdk_log")) }

        // The cache directories contribute only .xlog files.
        for (dir in cacheDirsToCheck) {
            collectFiles(dir, ".xlog", jsonArray)
        }

        Log.i("LogFileProvider", "fetchLogfileList found ${jsonArray.length()} files")
        return jsonArray.toString()
    }

    fun shareLog(activity: Context, row: Int) {
        // An out-of-range row, such as -1 or any row before a fetch, does nothing, and so does a
        // file deleted since the fetch.
        if (row in 0 until fileModelArray.size) {
            val fileModel = fileModelArray[row]
            val fileName = fileModel.first
            val filePath = fileModel.second
            val file = File(filePath)
            
            if (file.exists()) {
                try {
                    val authority = activity.getPackageName() + ".atomicx.fileprovider"
                    // getUriForFile throws if the authority has no matching provider or the file
                    // is outside its configured paths, which sends control to the fallback.
                    val fileUri = FileProvider.getUriForFile(activity, authority, file)
                    startShareIntent(activity, fileUri, fileName)
                } catch (e: Exception) {
                    // Fall back to a file:// Uri if FileProvider fails.
                    try {
                        val fileUri: Uri = Uri.fromFile(file)
                        startShareIntent(activity, fileUri, fileName)
                    } catch (ex: Exception) {
                        Log.e("LogFileProvider", "Failed to share log file: ${ex.message}")
                    }
                }
            }
        }
    }
    
    private fun startShareIntent(context: Context, uri: Uri, fileName: String) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.setType("*/*")
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // The read grant lets the receiving app open a content Uri it has no permission for.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        
        val chooser = Intent.createChooser(shareIntent, fileName)
        // NEW_TASK is needed because the context passed in may not be an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
    
    private fun collectFiles(directory: File, extension: String, jsonArray: JSONArray) {
        // A missing path or a plain file yields no entries.
        if (!directory.exists() || !directory.isDirectory) return
        
        val files = directory.listFiles()
        if (files != null) {
            for (file in files) {
                // Subdirectories are searched recursively, so nested log files are listed with
                // their absolute paths.
                if (file.isDirectory) {
                    collectFiles(file, extension, jsonArray)
                } else if (file.isFile && file.name.endsWith(extension)) {
                    val obj = JSONObject()
                    obj.put("fileName", file.name)
                    obj.put("filePath", file.absolutePath)
                    jsonArray.put(obj)
                    fileModelArray.add(Pair(file.name, file.absolutePath))
                }
            }
        }
    }
}
