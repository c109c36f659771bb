import android.app.Activity
import android.os.Looper
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.tuikitAtomicX.HybridListenerOptionsJSONObject
import java.io.File

/**
 * The uni-app host's part, and no more: it gives the host stand-in the application and an activity,
 * calls a few exported ...ByJs functions as the JS side does, runs the main looper and prints what
 * comes back. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    private fun js(name: String) = object : UTSCallback() {
        override fun invoke(vararg args: Any?): Any? {
            println("$name <- ${args.joinToString { io.dcloud.uts.JSON.stringify(it) }}")
            return null
        }
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        UTSAndroid.setAppContext(app)
        UTSAndroid.setUniActivity(Robolectric.buildActivity(Activity::class.java).setup().get())
        File(app.filesDir, "log/app.clog").apply { parentFile!!.mkdirs(); writeText("log line") }
        File(app.cacheDir, "com_tencent_imsdk_log/imsdk.xlog").apply { parentFile!!.mkdirs(); writeText("im log") }

        println("fetchLogFileListByJs -> " + uts.sdk.modules.tuikitAtomicX.fetchLogFileListByJs())
        println("getStaticResourcePathByJs -> " + uts.sdk.modules.tuikitAtomicX.getStaticResourcePathByJs("static/ring.mp3"))
        val room = HybridListenerOptionsJSONObject(type = "", store = "room", name = "state", params = _uO("createStoreParams" to "r1"))
        uts.sdk.modules.tuikitAtomicX.addListenerByJs(room, js("room listener"))
        uts.sdk.modules.tuikitAtomicX.callAPIByJs("""{"api":"setTitle","store":"room","params":{"title":"Maths"}}""", js("callAPI"))
        uts.sdk.modules.qianrenCloudauth.startVerificationByJs("certify-42", js("startVerification"))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
