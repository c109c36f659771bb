package io.trtc.tuikit.atomicxcore.impl.common

import android.util.Log

/**
 * Writes to the Android log under the tag "<module>-<file>". Levels: 0 debug, 1 info, 2 warning,
 * 3 error.
 */
class AtomicLogger(
    private val file: String,
    private val type: String,
    private val module: String,
    private val tag: String
) {
    fun log(level: Int, message: String) {
        Log.println(Log.DEBUG + level, "$module-$file", "[$type][$tag] $message")
    }
}
