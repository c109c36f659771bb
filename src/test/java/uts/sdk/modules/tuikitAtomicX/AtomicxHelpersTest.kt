/*
 * Tests the module's helper bridges: call engine login, vibration, ringtone, floating window, and
 * the room engine's experimental API and observers. They run against Robolectric shadows and the
 * engine stubs. Most calls are followed by idleMain() before asserting, so the test expects their
 * work to be posted to the main looper. JsCallback records the arguments of each call in calls.
 */
package uts.sdk.modules.tuikitAtomicX

import android.media.MediaPlayer
import android.os.Vibrator
import android.view.WindowManager
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.util.DataSource
import testutil.JsCallback
import testutil.idleMain
import testutil.startHost

@RunWith(RobolectricTestRunner::class)
class AtomicxHelpersTest {
    /**
     * A getter, so the application is read again on each use.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startHost()

    @Test
    fun initCallEngineLogsTheUserIn() {
        initCallEngineByJs(1400000001, "alice", "sig")
        idleMain()
        // createInstance returns the stub's single instance, so this reads the user that the
        // bridge logged in.
        assertEquals("alice", TUICallEngine.createInstance(app).userID)
    }

    @Test
    fun vibratesRepeatingUntilStopped() {
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        startVibratingByJs()
        idleMain()
        assertTrue(vibrator.isVibrating)
        // Repeat index 0 makes the pattern loop from its start until cancelled; -1 would play it
        // once.
        assertEquals(0, vibrator.repeat)
        stopVibratingByJs()
        idleMain()
        assertFalse(vibrator.isVibrating)
    }

    @Test
    fun ringtonePlaysLoopingThenStopsAndReleases() {
        val path = getStaticResourcePathByJs("static/ring.mp3")
        // Robolectric's MediaPlayer fails to prepare a data source with no registered media info.
        // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        val players = mutableListOf<Pair<MediaPlayer, ShadowMediaPlayer>>()
        // Captures every MediaPlayer created. players.single() then asserts that the ringtone made
        // exactly one.
        ShadowMediaPlayer.setCreateListener { player, shadow -> players.add(player to shadow) }
        playCallRingtoneByJs(path, true)
        idleMain()
        val (player, shadow) = players.single()
        assertEquals(State.STARTED, shadow.state)
        assertTrue(player.isLooping)
        stopCallRingtoneByJs()
        idleMain()
        // END is reached only through release(), so stopping must also release the player.
        assertEquals(State.END, shadow.state)
    }

    @Test
    fun floatViewNeedsPermissionShowsClicksAndStops() {
        val views = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        val result = JsCallback()
        // Without overlay permission, the start must answer a nonzero code and add no window.
        ShadowSettings.setCanDrawOverlays(false)
        startFloatViewByJs("{}", result)
        idleMain()
        assertNotEquals(0, result.calls[0][0])
        assertTrue(views.views.isEmpty())

        ShadowSettings.setCanDrawOverlays(true)
        val click = JsCallback()
        addFloatViewListenerByJs(click)
        startFloatViewByJs("{}", result)
        idleMain()
        // result keeps every call, so index 1 is the answer to the second start.
        assertEquals(0, result.calls[1][0])
        val view = views.views.single()
        view.performClick()
        // After the listener is removed, the second click must not reach it, which leaves exactly
        // one recorded click.
        removeFloatViewListenerByJs()
        view.performClick()
        assertEquals(1, click.calls.size)
        stopFloatViewByJs()
        idleMain()
        assertTrue(views.views.isEmpty())
    }

    @Test
    fun engineBridgeAnswersAndRefuses() {
        val result = JsCallback()
        invokeEngineBridgeApiByJs("setBeauty", "{\"level\":2}", result)
        invokeEngineBridgeApiByJs("", "{}", result)
        idleMain()
        // The answer is expected as (code 0, empty message, params echoed back). The room engine
        // stub returns a request's params as its data.
        assertEquals(listOf(0, "", "{\"level\":2}"), result.calls[0])
        // An empty api name is refused with the room engine's ERR_INVALID_PARAMETER.
        assertEquals(TUIRoomEngine.ERR_INVALID_PARAMETER, result.calls[1][0])
    }

    @Test
    fun engineBridgeEventsReachAllObserversUntilTheLastIsRemoved() {
        val a = JsCallback()
        val b = JsCallback()
        // Calls the room engine directly. The stub raises onExperimentalAPIResponse to every
        // observer for each call.
        val raise = { TUIRoomEngine.sharedInstance().callExperimentalAPI("{\"api\":\"x\"}", null) }
        addEngineBridgeObserverByJs("a", a)
        addEngineBridgeObserverByJs("b", b)
        idleMain()
        raise()
        assertEquals("onExperimentalAPIResponse", a.calls.single()[0])
        assertEquals(1, b.calls.size)
        removeEngineBridgeObserverByJs("a")
        idleMain()
        raise()
        removeEngineBridgeObserverByJs("b")
        idleMain()
        raise()
        // a sees only the first raise and b sees the first two. The third raise, after the last
        // observer is removed, must reach no one.
        assertEquals(listOf(1, 2), listOf(a.calls.size, b.calls.size))
    }
}
