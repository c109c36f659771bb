/*
 * Tests bridge functions against the engine and IM stubs by reading back the state they keep. That
 * includes the room engine's audio flag and experimentalParams, the call engine's blur level and
 * multi-device flag, and the IM manager's experimentalCalls. Foreground services are checked
 * through Robolectric's record of started and stopped services. Answers reach JsCallback, and
 * first() parses the first answer's first argument as JSON.
 */
package uts.sdk.modules.tuikitAtomicX

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.trtc.tuikit.common.foregroundservice.AudioForegroundService
import com.trtc.tuikit.common.foregroundservice.VideoForegroundService
import io.dcloud.uts.UTSCallback
import io.dcloud.uts._uO
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.JsCallback
import testutil.idleMain
import testutil.startHost

@RunWith(RobolectricTestRunner::class)
class TencentJobsTest {
    /**
     * Getters, so each use fetches the stubs' singletons.
     */
    private val room get() = TUIRoomEngine.sharedInstance()
    private val call get() = TUICallEngine.createInstance(RuntimeEnvironment.getApplication())

    @Before
    fun setUp() = startHost()

    private fun first(cb: JsCallback) = JSONObject(cb.calls[0][0] as String)

    @Test
    fun screenShareSwitchesSystemAudio() {
        val cb = JsCallback()
        callAPIByJs("""{"api":"startScreenShare"}""", cb)
        idleMain()
        assertTrue(room.systemAudioSharingEnabled)
        callAPIByJs("""{"api":"stopScreenShare"}""", cb)
        idleMain()
        assertFalse(room.systemAudioSharingEnabled)
        assertEquals("startScreenShare", first(cb).getString("api"))
    }

    /**
     * All listeners share store "s9" and name "n" and differ only by the id passed in. This lets
     * the test look at how registrations are shared per key.
     */
    private fun opts(id: String) = HybridListenerOptionsJSONObject("", "s9", "n", null, id, _uO("createStoreParams" to "x"))

    /**
     * Sets the store's params to {"v": v}. The answer goes to a fresh callback that is never read.
     */
    private fun set(v: Int) = callAPIByJs("""{"api":"set","store":"s9","params":{"v":$v}}""", JsCallback())

    @Test
    fun listenersShareOneNativeRegistrationPerKey() {
        // Only a listener whose add creates the native registration gets an initial answer. a sees
        // "{}" before any set. c joins a's registration and sees only v1 and v2. d, added after
        // every listener was removed, gets the current v3 and then v4. The thrower must not stop
        // delivery to c.
        val (a, c, d) = List(3) { JsCallback() }
        val thrower = object : UTSCallback() {
            override fun invoke(vararg args: Any?): Any? = throw IllegalStateException()
        }
        addListenerByJs(opts("a"), a)
        addListenerByJs(opts("t"), thrower)
        addListenerByJs(opts("c"), c)
        set(1)
        removeListenerByJs(opts("a"))
        removeListenerByJs(opts("t"))
        set(2)
        // The last removal must drop the native registration made with "a".
        removeListenerByJs(opts("c"))
        set(3)
        addListenerByJs(opts("d"), d)
        set(4)
        idleMain()
        assertEquals(listOf("{}", """{"v":1}"""), a.calls.map { it[0] })
        assertEquals(listOf("""{"v":1}""", """{"v":2}"""), c.calls.map { it[0] })
        assertEquals(listOf("""{"v":3}""", """{"v":4}"""), d.calls.map { it[0] })
    }

    @Test
    fun experimentalApiAndPlaybackQualityReachRoomEngine() {
        val (cb, q) = List(2) { JsCallback() }
        // The room engine stub answers with the request's params as data, so data must equal
        // {"k":1}.
        hybirdCallExperimentalAPIByJs(CallExperimentalAPIOptionsJSONObject("""{"api":"x","params":{"k":1}}""", cb))
        enableMultiPlaybackQualityByJs(true)
        queryPlaybackQualityListByJs("r1", q)
        switchPlaybackQualityByJs(2, true)
        idleMain()
        assertEquals("""{"k":1}""", first(cb).getJSONObject("data").toString())
        assertEquals("r1", first(q).getJSONObject("data").getString("roomId"))
        // experimentalParams is keyed by api name and keeps the last params sent for each.
        assertTrue(room.experimentalParams["enableMultiPlaybackQuality"]!!.getBoolean("enable"))
        assertEquals("""{"quality":2,"autoSwitch":true}""", room.experimentalParams["switchPlaybackQuality"].toString())
    }

    @Test
    fun foregroundServicesStartInForegroundAndStop() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val names = listOf(VideoForegroundService::class.java.name, AudioForegroundService::class.java.name)
        startForegroundServiceByJs()
        startAudioForegroundServiceByJs()
        idleMain()
        val video = app.nextStartedService
        // Both services must be started, video first, in the order they were requested.
        assertEquals(names, listOf(video, app.nextStartedService).map { it.component!!.className })
        // Runs the recorded video intent through onStartCommand. Its notification must then be
        // shown in the foreground.
        val service = Robolectric.buildService(VideoForegroundService::class.java, video).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        stopForegroundServiceByJs()
        stopAudioForegroundServiceByJs()
        idleMain()
        // Both must be stopped, again video first.
        assertEquals(names, List(2) { app.nextStoppedService.component!!.className })
    }

    @Test
    fun reportsAndFrameworkReachImAndEngines() {
        reportUIPlatformByJs(7)
        reportMetricsByJs("ROOM_SCENE")
        reportMetricsByJs("NONE")
        reportSceneByJs("CHAT_INVOKE_ROOM")
        setCallFrameworkByJs(17)
        setFrameworkByJs(21)
        idleMain()
        val reports = listOf("setUIPlatform" to 7, "reportTUIFeatureUsage" to """{"UIComponentType":1205}""",
            "reportInteractionMetrics" to "CHAT_INVOKE_ROOM")
        // takeLast(3) also proves that reportMetrics("NONE") adds no IM call between the other two
        // reports.
        assertEquals(reports, V2TIMManager.getInstance().experimentalCalls.takeLast(3))
        // framework is expected to stay 11 while component takes the value passed in, for both
        // engines.
        assertEquals("""{"framework":11,"component":17}""", call.experimentalParams["setFramework"].toString())
        assertEquals("""{"framework":11,"component":21}""", room.experimentalParams["setFramework"].toString())
    }

    @Test
    fun blurAndMultiDeviceReachCallEngine() {
        setVirtualBackgroundByJs(true)
        // Checked without idling, so setting the blur level must happen synchronously. true maps
        // to level 3 and false to 0.
        assertEquals(3, call.blurLevel)
        setVirtualBackgroundByJs(false)
        assertEquals(0, call.blurLevel)
        // The call engine stub refuses multi-device ability before a login, so the login runs and
        // is idled first.
        initCallEngineByJs(1, "u", "sig")
        idleMain()
        enableMultiDeviceAbilityByJs(true)
        assertTrue(call.multiDeviceEnabled)
    }
}
