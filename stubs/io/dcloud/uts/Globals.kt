/*
 * Stand-in for the uni-app runtime's globals that compiled UTS code calls: array and object
 * literals (_uA, _uO) and the JS console.
 */
package io.dcloud.uts

import android.util.Log

fun <T> _uA(vararg items: T): MutableList<T> = items.toMutableList()

fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject =
    UTSJSONObject().also { obj -> pairs.forEach { (key, value) -> obj[key] = value } }

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}
