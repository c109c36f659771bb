package testutil

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A JS function as the JS side hands it to native code: it records every call's arguments. */
class JsCallback : UTSCallback() {
    val calls = mutableListOf<List<Any?>>()

    override fun invoke(vararg args: Any?): Any? {
        calls.add(args.toList())
        return null
    }
}

/** Does the host's part before a plug-in runs: gives it the application (and an activity, if any). */
fun startHost(activity: android.app.Activity? = null) {
    UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
    UTSAndroid.setUniActivity(activity)
}

/** Runs what the plug-in posted to the main dispatcher. */
fun idleMain() = shadowOf(Looper.getMainLooper()).idle()
