package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

object ExperimentalApiInvoker {
    fun callExperimentalAPI(jsonData: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback) { TODO() }
}
object CallEngineManager {
    fun initEngine(context: Context, sdkAppID: Int, userID: String, userSig: String) { TODO() }
}
class VibratorFeature private constructor(context: Context) {
    fun startVibrating() { TODO() }
    fun stopVibrating() { TODO() }
    companion object { fun getInstance(context: Context): VibratorFeature = TODO() }
}
object FloatViewManager {
    fun startFloatView(context: Context, options: String, callback: (code: Int, message: String) -> Unit) { TODO() }
    fun stopFloatView(context: Context) { TODO() }
    fun addFloatViewListener(click: () -> Unit) { TODO() }
    fun removeFloatViewListener() { TODO() }
}
object EngineBridge {
    interface Observer { fun onEvent(eventKey: String, payloadJsonString: String) }
    interface ResultCallback { fun onResult(code: Int, message: String, dataJsonString: String) }
    fun invoke(api: String, params: String, callback: ResultCallback) { TODO() }
    fun addObserver(observer: Observer) { TODO() }
    fun removeObserver(observer: Observer) { TODO() }
}
object Logger { fun i(message: String) { TODO() } }
