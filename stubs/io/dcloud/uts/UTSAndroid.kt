/*
 * Stand-in for the uni-app runtime's UTSAndroid, the host that loads the UTS plug-ins. It holds what
 * the host gives the plug-ins (the application context, the current activity, the main dispatcher,
 * static resource paths, activity results); the host's own side sets them.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File

object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null
    private val activityResultCallbacks = mutableListOf<(Any, Any, Any?) -> Unit>()

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    /** The plug-ins ask for the "main" dispatcher only: it runs each task on the main looper. */
    fun getDispatcher(name: String): UTSTaskDispatcher = UTSTaskDispatcher()

    /** A static resource of the app ("static/ring.mp3") as a file path under the app's www folder. */
    fun getResourcePath(path: String): String =
        File(File(appContext!!.filesDir, "www"), path.removePrefix("/")).absolutePath

    /** Keeps the callback to which the host hands every activity result. */
    fun onAppActivityResult(callback: (requestCode: Any, resultCode: Any, data: Any?) -> Unit) {
        activityResultCallbacks.add(callback)
    }

    // The host's side.
    fun setAppContext(context: Context?) {
        appContext = context?.applicationContext
    }

    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }

    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultCallbacks.toList().forEach { it(requestCode, resultCode, data) }
    }
}

class UTSTaskDispatcher {
    fun async(action: (Any?) -> Unit, param: Any?) {
        Handler(Looper.getMainLooper()).post { action(param) }
    }
}
