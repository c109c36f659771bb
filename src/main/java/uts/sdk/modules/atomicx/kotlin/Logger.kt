/*
 * Writes info-level lines to the Android log under the tag "AtomicX".
 */
package uts.sdk.modules.atomicx.kotlin

import android.util.Log

/**
 * Android 日志输出
 */
object Logger {
    private const val TAG = "AtomicX"

    fun i(message: String) {
        Log.i(TAG, message)
    }
}
