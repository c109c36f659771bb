/*
 * Top-level functions that a UTS JavaScript layer calls to reach native call, room, live, IM,
 * media and picker features on Android. Most of them post their work to the "main" dispatcher, so
 * engine calls, services, the ringtone player and the shared listener maps are handled one task at
 * a time, in call order. Event subscriptions fan out in two ways. Many JS listeners can share one
 * native subscription per key, through hybridBridge and HybridListenerMap. Many JS observers can
 * share one EngineBridge observer. The ByJs wrappers turn each UTSCallback into a Kotlin lambda
 * and then delegate to the plain function of the same name. Top-level vals run once when the file
 * class is first touched: they report platform and framework codes and hook up activity-result
 * forwarding.
 */
package uts.sdk.modules.tuikitAtomicX

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer

import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.imsdk.v2.V2TIMManager
import com.trtc.tuikit.common.foregroundservice.AudioForegroundService
import com.trtc.tuikit.common.foregroundservice.VideoForegroundService

import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uA
import io.dcloud.uts._uO
import io.dcloud.uts.console
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridBridge
import io.trtc.tuikit.atomicxcore.impl.common.DataReport
import io.trtc.tuikit.atomicxcore.impl.common.InteractionMetrics

import org.json.JSONObject

import uts.sdk.modules.atomicx.kotlin.AlbumPickerManager
import uts.sdk.modules.atomicx.kotlin.CallEngineManager
import uts.sdk.modules.atomicx.kotlin.EngineBridge
import uts.sdk.modules.atomicx.kotlin.ExperimentalApiInvoker
import uts.sdk.modules.atomicx.kotlin.FloatViewManager
import uts.sdk.modules.atomicx.kotlin.LogFileProvider
import uts.sdk.modules.atomicx.kotlin.Logger
import uts.sdk.modules.atomicx.kotlin.SystemImagePicker
import uts.sdk.modules.atomicx.kotlin.VibratorFeature

val CALL_TAG = "CallRenderView"
val STREAM_TAG = "LiveRenderView"
val SVGA_TAG = "SvgaPlayer"
    // 全局变量存储当前 liveID
    var liveID: Any = ""
/**
 * Runs once, in the file class's static initialiser, so the first use of any member here sends
 * platform code 52 and framework 11 to DataReport. The Unit value is kept only for that side
 * effect.
 */
val initialReport = run {
  DataReport.reportUIPlatform(52)
  DataReport.setFramework(11)
  Unit
}
/**
 * Captured once at class initialisation. If the app context is not available yet, the !! throws,
 * and class initialisation fails for every member of this file.
 */
val context: Context = UTSAndroid.getAppContext()!!
/**
 * Maps the type names accepted by reportMetrics to numeric component codes. A name not listed here
 * is ignored by reportMetrics.
 */
val MetricsMap: Map<String, Number> = Map(
  _uA(
    _uA("ROOM_STATE", 1201),
    _uA("ROOM_PARTICIPANT_STATE", 1202),
    _uA("ROOM_SCENE", 1205)
  )
)
/**
 * Builds {"api":"enableMultiPlaybackQuality","params":{"enable":...}} and sends it on the
 * experimental path without a response handler.
 */
fun enableMultiPlaybackQuality(enable: Boolean) {
  val optionsJson = JSON.stringify(_uO(
    "api" to "enableMultiPlaybackQuality",
    "params" to _uO("enable" to enable)
  )) ?: ""
  hybirdCallExperimentalAPI(CallExperimentalAPIOptions(jsonData = optionsJson))
}

/**
 * Same request shape as above, but the engine's reply reaches onResponse, with a null reply passed
 * on as "".
 */
fun queryPlaybackQualityList(roomId: String, onResponse: (data: String) -> Unit) {
  val optionsJson = JSON.stringify(_uO(
    "api" to "queryPlaybackQualityList",
    "params" to _uO("roomId" to roomId)
  )) ?: ""
  hybirdCallExperimentalAPI(CallExperimentalAPIOptions(jsonData = optionsJson, onResponse = onResponse))
}

fun switchPlaybackQuality(quality: Number, autoSwitch: Boolean) {
  val optionsJson = JSON.stringify(_uO(
    "api" to "switchPlaybackQuality",
    "params" to _uO("quality" to quality, "autoSwitch" to autoSwitch)
  )) ?: ""
  hybirdCallExperimentalAPI(CallExperimentalAPIOptions(jsonData = optionsJson))
}

/**
 * Returns at once. The engine call happens later on the main dispatcher. When options.onResponse
 * is null, the wrapped callback still runs but drops the reply.
 */
fun hybirdCallExperimentalAPI(options: CallExperimentalAPIOptions) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    val callback = object : TUIRoomDefine.ExperimentalAPIResponseCallback {
      override fun onResponse(jsonData: String?) {
        options.onResponse?.invoke(jsonData ?: "")
      }
    }
    ExperimentalApiInvoker.callExperimentalAPI(options.jsonData, callback)
  }, null)
}
/**
 * 开启前台服务
 */
fun startForegroundService() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS-Live: startForegroundService")
    VideoForegroundService.start(context, "", "", 0)
  }, null)
}

/**
 * 停止前台服务
 */
fun stopForegroundService() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS-Live: stopForegroundService")
    VideoForegroundService.stop(context)
  }, null)
}

fun startAudioForegroundService() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS-Live: startAudioForegroundService")
    AudioForegroundService.start(context, "", "", 0)
  }, null)
}

fun stopAudioForegroundService() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS-Live: stopAudioForegroundService")
    AudioForegroundService.stop(context)
  }, null)
}
/**
 * 生成监听器 Key
 */
fun genListenerKey(store: String, name: String, id: String?): String {
  return "${store}_${name}_${id}"
}
/**
 * The outer key comes from genListenerKey and the inner key is listenerID. Each outer key stands
 * for one native subscription, shared by all its inner JS listeners.
 */
val HybridListenerMap: Map<String, Map<String, (data: String) -> Unit>> = Map<String, Map<String, (data: String) -> Unit>>()
/**
 * The single bridge instance is built at class initialisation. Its event handler rebuilds the key
 * from eventInfo's store, name and params.createStoreParams, the same way addListener does. Then
 * it hands eventData to every listener under that key.
 */
val hybridBridge: HybridBridge = HybridBridge(context) { eventInfo: String?, eventData: String ->
  try {
    val eventInfoData = JSON.parse<UTSJSONObject>(eventInfo)
    eventInfoData?.let { eventInfoData ->
      val store = eventInfoData.getString("store") ?: ""
      val name = eventInfoData.getString("name") ?: ""
      val listenerKey = genListenerKey(store, name, eventInfoData.getJSON("params")?.getString("createStoreParams") ?: "")
      // UTS Map.forEach passes (value, key), so listener is the function and listenerID is its
      // key. Each call sits in its own try, so one listener that throws does not stop the others.
      HybridListenerMap[listenerKey]?.let { it -> it.forEach(fun(listener, listenerID){
        try {
          listener(eventData)
        } catch (e: Throwable) {
          console.error("Error executing listener ${listenerID}:", e)
        }
      }) }
    }
  } catch (e: Throwable) {
    // Unparseable eventInfo is logged and the event is dropped. No listener runs.
    console.error("parse eventData error", eventInfo, eventData, e)
  }
}
/**
 * Records the listenerID, or "", that the native subscription for a key was created with.
 * removeListener can then unsubscribe with that same ID, even when the last listener left has
 * another ID.
 */
val firstNativeListenerIDMap: Map<String, String> = Map<String, String>()
/**
 * params is stringified and parsed again so createStoreParams can be read as a string from any
 * params shape. The key therefore matches the one the bridge callback builds.
 */
fun addListener(options: HybridListenerOptions, listener: (data: String) -> Unit) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    val paramsStr = options.params?.let { JSON.stringify(it) } ?: "{}"
    val paramsObj = JSON.parse<UTSJSONObject>(paramsStr)
    val listenerKey = genListenerKey(options.store, options.name, paramsObj?.getString("createStoreParams") ?: "")
    // A missing ID is stored as "default". Registering the same ID again under a key replaces the
    // earlier listener.
    val listenerID = options.listenerID ?: "default"
    var existing = HybridListenerMap[listenerKey]
    val isFirst = existing == null
    if (isFirst) {
      existing = Map()
    }
    existing!!.set(listenerID, listener)
    HybridListenerMap.set(listenerKey, existing!!)
    // Only the first listener for a key opens the native subscription. Later ones just join the
    // inner map.
    if (isFirst) {
      firstNativeListenerIDMap.set(listenerKey, options.listenerID ?: "")
      hybridBridge.addListener(JSON.stringify(options))
    }
  }, null)
}
/**
 * An unknown key is a no-op. The native unsubscribe happens only when the key's last JS listener
 * is removed.
 */
fun removeListener(options: HybridListenerOptions) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    val paramsStr = options.params?.let { JSON.stringify(it) } ?: "{}"
    val paramsObj = JSON.parse<UTSJSONObject>(paramsStr)
    val listenerKey = genListenerKey(options.store, options.name, paramsObj?.getString("createStoreParams") ?: "")
    val listenerID = options.listenerID ?: "default"
    val existing = HybridListenerMap[listenerKey]
    existing?.let { existing ->
      existing.delete(listenerID)
      if (existing.size == 0) {
        val listenerID = firstNativeListenerIDMap[listenerKey] ?: ""
        firstNativeListenerIDMap.delete(listenerKey)
        // For example, register "a", then "b": native subscribes with "a". Removing "a" leaves
        // size 1, so there is no native call. Removing "b" empties the map, listenerID is
        // rewritten to "a" and the unsubscribe is sent with "a".
        if (listenerID != "") {
          options.listenerID = listenerID
        }
        // The key is deleted after the unsubscribe, so the next addListener for it opens a fresh
        // native subscription.
        hybridBridge.removeListener(JSON.stringify(options))
        HybridListenerMap.delete(listenerKey)
      }
    }
  }, null)
}
fun callAPI(options: String, callback: (data: String) -> Unit) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("callAPI: options:", options)
    var optionsData = JSON.parse<UTSJSONObject>(options)
    val api = optionsData?.getString("api") ?: ""
    // Screen-share start and stop also switch system audio sharing on the room engine. The options
    // string is still forwarded unchanged, and the callback receives the bridge's reply.
    if (api == "startScreenShare") {
      TUIRoomEngine.sharedInstance().enableSystemAudioSharing(true)
    } else if (api == "stopScreenShare") {
      TUIRoomEngine.sharedInstance().enableSystemAudioSharing(false)
    }
    hybridBridge.callAPI(options, callback)
  }, null)
}
/**
 * 场景映射
 */
val SceneMap: UTSJSONObject = object : UTSJSONObject() {
  var CHAT_INVOKE_CALL: Any = InteractionMetrics.CHAT_INVOKE_CALL
  var CHAT_INVOKE_ROOM: Any = InteractionMetrics.CHAT_INVOKE_ROOM
}
/**
 * The default 52 is the same code sent during initialReport. The Number is narrowed to Int.
 */
fun reportUIPlatform(platform: Number = 52) {
  DataReport.reportUIPlatform(platform.toInt())
}
/**
 * 上报Scene参数
 */
fun reportScene(scene: String) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    val sceneValue = SceneMap[scene] as InteractionMetrics
    DataReport.reportInteractionMetrics(sceneValue)
  }, null)
}
/**
 * 上报组件参数
 */
fun reportMetrics(type: String) {
  // This runs on the caller's thread, not the dispatcher. For example, "ROOM_SCENE" sends
  // {"UIComponentType":1205} to the IM experimental API "reportTUIFeatureUsage" with no callback.
  val metricValue = MetricsMap[type]
  if (metricValue == null) {
    return
  }
  val jsonObject = JSONObject()
  jsonObject.put("UIComponentType", metricValue.toLong())
  V2TIMManager.getInstance().callExperimentalAPI("reportTUIFeatureUsage", jsonObject.toString(), null)
}
/**
 * setCallFramework and setFramework send the same payload with framework 11. The call engine's
 * component defaults to 17, and the room engine's below defaults to 21.
 */
fun setCallFramework(component: Number = 17) {
  val params = _uO(
    "api" to "setFramework",
    "params" to _uO("framework" to 11, "component" to component)
  )
  UTSAndroid.getDispatcher("main").async({ _ ->
    TUICallEngine.createInstance(context).callExperimentalAPI(JSON.stringify(params))
  }, null)
}
fun setFramework(component: Number = 21) {
  val params = _uO(
    "api" to "setFramework",
    "params" to _uO("framework" to 11, "component" to component)
  )
  UTSAndroid.getDispatcher("main").async({ _ ->
    TUIRoomEngine.sharedInstance().callExperimentalAPI(JSON.stringify(params), null)
  }, null)
}
/**
 * The float view's result code and message go to listener unchanged.
 */
fun startFloatView(options: String, listener: (code: Number, message: String) -> Unit) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS_CallKit: startFloatView, options:", options)
    FloatViewManager.startFloatView(context, options) { code, message ->
      return@startFloatView listener(code, message)
    }
  }, null)
}
fun stopFloatView() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    console.log("UTS_CallKit: stopFloatView")
    FloatViewManager.stopFloatView(context)
  }, null)
}
/**
 * Registers on the caller's thread. Each click is logged to both the native Logger and the JS
 * console before click runs.
 */
fun addFloatViewListener(click: () -> Unit) {
  FloatViewManager.addFloatViewListener {
    Logger.i("UTS_CallKit: addFloatViewListener: click")
    console.log("UTS_CallKit, addFloatViewListener: click")
    click()
  }
}
fun removeFloatViewListener() {
  FloatViewManager.removeFloatViewListener()
}
fun getStaticResourcePath(path: String): String {
  return UTSAndroid.getResourcePath(path)
}
/**
 * Holds the one active ringtone player. It is read and written only inside main-dispatcher tasks
 * of playCallRingtone and stopCallRingtone.
 */
var ringtonePlayer: MediaPlayer? = null
/**
 * Plays the file at path (what getStaticResourcePath gives). Play and stop both run on the main
 * dispatcher, so they apply in the order they were called.
 */
fun playCallRingtone(path: String, loop: Boolean) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    // A ringtone still playing is released first, so one stop always silences the ringing.
    ringtonePlayer?.release()
    val player = MediaPlayer()
    player.setDataSource(path)
    player.isLooping = loop
    // prepare() is synchronous, so the data source is loaded on the main thread before start().
    player.prepare()
    player.start()
    ringtonePlayer = player
  }, null)
}
fun stopCallRingtone() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    ringtonePlayer?.let { it ->
      it.stop()
      it.release()
    }
    // Clearing the reference means a repeated stop, or the next play, does not touch a player
    // already released.
    ringtonePlayer = null
  }, null)
}
fun startVibrating() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    VibratorFeature.getInstance(context).startVibrating()
  }, null)
}
fun stopVibrating() {
  UTSAndroid.getDispatcher("main").async({ _ ->
    VibratorFeature.getInstance(context).stopVibrating()
  }, null)
}
/**
 * sdkAppID arrives as a JS Number and is truncated to Int.
 */
fun initCallEngine(sdkAppID: Number, userID: String, userSig: String) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    CallEngineManager.initEngine(context, sdkAppID.toInt(), userID, userSig)
  }, null)
}
fun setVirtualBackground(enable: Boolean) {
  // true maps to blur level 3 and false to 0. The call runs on the caller's thread. Errors are
  // only logged, and success is ignored.
  val blurLevel = if (enable) {
    3
  } else {
    0
  }
  val callback = object : TUICommonDefine.Callback {
    override fun onError(errorCode: Int, message: String) {
      console.log("setVirtualBackground failed, errorCode: ${errorCode}, message: ${message}")
    }
    override fun onSuccess() {
    }
  }
  TUICallEngine.createInstance(context).setBlurBackground(blurLevel, callback)
}
fun enableMultiDeviceAbility(enable: Boolean) {
  val callback = object : TUICommonDefine.Callback {
    override fun onError(errorCode: Int, message: String) {
      console.log("enableMultiDeviceAbility failed, errorCode: ${errorCode}, message: ${message}")
    }
    override fun onSuccess() {
    }
  }
  // Like setVirtualBackground, this is not posted to the dispatcher. Failures are only logged.
  TUICallEngine.createInstance(context).enableMultiDeviceAbility(enable, callback)
}

fun showAlbumPicker(
  configJSON: String,
  themeJSON: String,
  sessionId: String,
  onPickConfirm: (dataJSON: String) -> Unit,
  onMediaProcessing: (processParamsJSONString: String) -> Unit,
  onMediaProcessed: () -> Unit,
  onCancel: () -> Unit
) {
  // Without a current activity the picker is never shown, and onCancel runs at once,
  // synchronously.
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    onCancel()
    return
  }
  AlbumPickerManager.shared.show(
    configJSON = configJSON,
    themeJSON = themeJSON,
    sessionId = sessionId,
    activity = activity,
    onPickConfirm = onPickConfirm,
    onMediaProcessing = onMediaProcessing,
    onMediaProcessed = onMediaProcessed,
    onCancel = onCancel
  )
}

fun pickSingleImageFromAlbum(onSuccess: (dataJSON: String) -> Unit, onCancel: () -> Unit) {
  val activity = UTSAndroid.getUniActivity()
  if (activity == null) {
    onCancel()
    return
  }
  // Same activity guard as showAlbumPicker. Results that come back through onActivityResult are
  // routed by activityResultForwarding.
  SystemImagePicker.pickSingleImage(activity, onSuccess, onCancel)
}

fun fetchLogFileList(): String {
  // Runs synchronously on the caller's thread and returns the provider's string as is.
  val context = UTSAndroid.getAppContext()!!
  return LogFileProvider.shared.fetchLogfileList(context)
}

fun shareLog(row: Number) {
  // row is truncated to Int. If no activity exists when the task runs, nothing is shared and
  // nothing is reported back.
  UTSAndroid.getDispatcher("main").async({ _ ->
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
      LogFileProvider.shared.shareLog(activity, row.toInt())
    }
  }, null)
}

/**
 * Registered once at class initialisation. Every app activity result is passed to
 * SystemImagePicker along with the current activity. If there is no activity, the result is
 * dropped. The casts expect Int codes.
 */
val activityResultForwarding = run {
  // 监听 Activity 结果透传到相册插件
  UTSAndroid.onAppActivityResult({ requestCode, resultCode, data ->
    val activity = UTSAndroid.getUniActivity()
    if (activity != null) {
      SystemImagePicker.onActivityResult(activity, requestCode as Int, resultCode as Int, data as Intent?)
    }
  })
}

/**
 * Maps listenerID to a JS callback. All entries share the single native observer held in
 * nativeBridgeObserver.
 */
val bridgeObservers: Map<String, (eventKey: String, payloadJsonString: String) -> Unit> = Map()
var nativeBridgeObserver: EngineBridge.Observer? = null

fun invokeEngineBridgeApi(api: String, params: String, callback: (code: Number, message: String, dataJsonString: String) -> Unit) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    EngineBridge.invoke(api, params, object : EngineBridge.ResultCallback {
      override fun onResult(code: Int, message: String, dataJsonString: String) {
        // The engine's Int code reaches JS as a Number. Message and data are passed through
        // untouched.
        callback(code, message, dataJsonString)
      }
    })
  }, null)
}

/**
 * The native observer is created lazily, on the first registration. Reusing a listenerID replaces
 * its callback.
 */
fun addEngineBridgeObserver(listenerID: String, callback: (eventKey: String, payloadJsonString: String) -> Unit) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    if (nativeBridgeObserver == null) {
      // 原生事件分发给所有已注册的 JS 监听器
      val observer = object : EngineBridge.Observer {
        override fun onEvent(eventKey: String, payloadJsonString: String) {
          // Each native event goes to every callback registered at that moment.
          bridgeObservers.forEach(fun(observerCallback, observerID) {
            observerCallback(eventKey, payloadJsonString)
          })
        }
      }
      nativeBridgeObserver = observer
      EngineBridge.addObserver(nativeBridgeObserver!!)
    }
    bridgeObservers.set(listenerID, callback)
  }, null)
}

/**
 * For example, add "x", then "y", for one native observer. Removing "x" keeps it attached.
 * Removing "y" empties the map, detaches it and clears it, so a later add creates a new one.
 */
fun removeEngineBridgeObserver(listenerID: String) {
  UTSAndroid.getDispatcher("main").async({ _ ->
    bridgeObservers.delete(listenerID)
    if (bridgeObservers.size == 0) {
      if (nativeBridgeObserver != null) {
        EngineBridge.removeObserver(nativeBridgeObserver!!)
        nativeBridgeObserver = null
      }
    }
  }, null)
}
/**
 * 调用功能型API（通话、房间等）
 */
fun hybirdCallExperimentalAPIByJs(options: CallExperimentalAPIOptionsJSONObject) {
  // The wrapper lambda is never null, and it does nothing when the JS object has no onResponse.
  hybirdCallExperimentalAPI(CallExperimentalAPIOptions(jsonData = options.jsonData, onResponse = fun(data: String) {
    options.onResponse?.let { it.invoke(data) }
  }))
}
fun enableMultiPlaybackQualityByJs(enable: Boolean) {
  enableMultiPlaybackQuality(enable)
}
fun queryPlaybackQualityListByJs(roomId: String, onResponse: UTSCallback) {
  // On its first pass a UTSCallback gets a Kotlin lambda that invokes it, cached in fnJS. Later
  // passes reuse that lambda, so one JS callback always maps to the same function object. The
  // other ByJs wrappers repeat this pattern.
  var fn_onResponse: (String) -> Unit
  if (onResponse.fnJS != null) {
    fn_onResponse = onResponse.fnJS as (String) -> Unit
  } else {
    onResponse.fnJS = fun(data: String){
      onResponse.invoke(data)
    }
    fn_onResponse = onResponse.fnJS as (String) -> Unit
  }
  queryPlaybackQualityList(roomId, fn_onResponse)
}
fun switchPlaybackQualityByJs(quality: Number, autoSwitch: Boolean) {
  switchPlaybackQuality(quality, autoSwitch)
}
/**
 * 开启前台服务
 */
fun startForegroundServiceByJs() {
  startForegroundService()
}
/**
 * 停止前台服务
 */
fun stopForegroundServiceByJs() {
  stopForegroundService()
}
fun startAudioForegroundServiceByJs() {
  startAudioForegroundService()
}
fun stopAudioForegroundServiceByJs() {
  stopAudioForegroundService()
}
fun addListenerByJs(options: HybridListenerOptionsJSONObject, listener: UTSCallback) {
  // Copies the JS options field by field into HybridListenerOptions. Removal later goes by
  // listenerID, not by lambda identity.
  val listenerOptions = HybridListenerOptions(type = options.type, store = options.store, name = options.name,     roomID = options.roomID, listenerID = options.listenerID, params = options.params)
  var fn_listener: (String) -> Unit
  if (listener.fnJS != null) {
    fn_listener = listener.fnJS as (String) -> Unit
  } else {
    listener.fnJS = fun(data: String){
      listener.invoke(data)
    }
    fn_listener = listener.fnJS as (String) -> Unit
  }
  addListener(listenerOptions, fn_listener)
}
fun removeListenerByJs(options: HybridListenerOptionsJSONObject) {
  // Built the same way as in addListenerByJs, so store, name and createStoreParams produce the
  // same key for removal.
  val listenerOptions = HybridListenerOptions(type = options.type, store = options.store, name = options.name, roomID = options.roomID, listenerID = options.listenerID, params = options.params)
  removeListener(listenerOptions)
}
/**
 * 仅调用功能型API（通话、房间等）
 */
fun callAPIByJs(options: String, callback: UTSCallback) {
  var fn_callback: (String) -> Unit
  if (callback.fnJS != null) {
    fn_callback = callback.fnJS as (String) -> Unit
  } else {
    callback.fnJS = fun(data: String){
      callback.invoke(data)
    }
    fn_callback = callback.fnJS as (String) -> Unit
  }
  // The options string is passed on unparsed. callAPI reads only its "api" field.
  callAPI(options, fn_callback)
}
fun reportUIPlatformByJs(platform: Number = 52) {
  reportUIPlatform(platform)
}
/**
 * 上报Scene参数
 */
fun reportSceneByJs(scene: String) {
  reportScene(scene)
}
fun reportMetricsByJs(type: String) {
  reportMetrics(type)
}
fun setCallFrameworkByJs(component: Number = 17) {
  setCallFramework(component)
}
fun setFrameworkByJs(component: Number = 21) {
  setFramework(component)
}
fun startFloatViewByJs(options: String, listener: UTSCallback) {
  var fn_listener: (code: Number, message: String) -> Unit
  if (listener.fnJS != null) {
    fn_listener = listener.fnJS as (code: Number, message: String) -> Unit
  } else {
    listener.fnJS = fun(code: Number, message: String){
      // The wrapper has two parameters because the float view reports a code and a message.
      listener.invoke(code, message)
    }
    fn_listener = listener.fnJS as (code: Number, message: String) -> Unit
  }
  startFloatView(options, fn_listener)
}
fun stopFloatViewByJs() {
  stopFloatView()
}
fun addFloatViewListenerByJs(click: UTSCallback) {
  var fn_click: () -> Unit
  if (click.fnJS != null) {
    fn_click = click.fnJS as () -> Unit
  } else {
    // The click wrapper takes no arguments.
    click.fnJS = fun(){
      click.invoke()
    }
    fn_click = click.fnJS as () -> Unit
  }
  addFloatViewListener(fn_click)
}
fun removeFloatViewListenerByJs() {
  removeFloatViewListener()
}
fun getStaticResourcePathByJs(path: String): String {
  return getStaticResourcePath(path)
}
fun playCallRingtoneByJs(path: String, loop: Boolean) {
  playCallRingtone(path, loop)
}
fun stopCallRingtoneByJs() {
  stopCallRingtone()
}
fun startVibratingByJs() {
  startVibrating()
}
fun stopVibratingByJs() {
  stopVibrating()
}
fun initCallEngineByJs(sdkAppID: Number, userID: String, userSig: String) {
  initCallEngine(sdkAppID, userID, userSig)
}
fun setVirtualBackgroundByJs(enable: Boolean) {
  setVirtualBackground(enable)
}
fun enableMultiDeviceAbilityByJs(enable: Boolean) {
  enableMultiDeviceAbility(enable)
}
/**
 * JS 桥接：接收 callback 包装器，内部转换为函数式接口调用
 */
fun showAlbumPickerByJs(
  configJSON: String,
  themeJSON: String,
  sessionId: String,
  onPickConfirm: UTSCallback,
  onMediaProcessing: UTSCallback,
  onMediaProcessed: UTSCallback,
  onCancel: UTSCallback
) {
  // 包装 UTSCallback 为函数式接口
  var fn_onPickConfirm: (String) -> Unit
  // Each of the four callbacks is resolved through fnJS on its own, before the picker opens.
  if (onPickConfirm.fnJS != null) {
    fn_onPickConfirm = onPickConfirm.fnJS as (String) -> Unit
  } else {
    onPickConfirm.fnJS = fun(data: String){
      onPickConfirm.invoke(data)
    }
    fn_onPickConfirm = onPickConfirm.fnJS as (String) -> Unit
  }
  var fn_onMediaProcessing: (String) -> Unit
  if (onMediaProcessing.fnJS != null) {
    fn_onMediaProcessing = onMediaProcessing.fnJS as (String) -> Unit
  } else {
    onMediaProcessing.fnJS = fun(data: String){
      onMediaProcessing.invoke(data)
    }
    fn_onMediaProcessing = onMediaProcessing.fnJS as (String) -> Unit
  }
  var fn_onMediaProcessed: () -> Unit
  if (onMediaProcessed.fnJS != null) {
    fn_onMediaProcessed = onMediaProcessed.fnJS as () -> Unit
  } else {
    onMediaProcessed.fnJS = fun(){
      onMediaProcessed.invoke()
    }
    fn_onMediaProcessed = onMediaProcessed.fnJS as () -> Unit
  }
  var fn_onCancel: () -> Unit
  if (onCancel.fnJS != null) {
    fn_onCancel = onCancel.fnJS as () -> Unit
  } else {
    onCancel.fnJS = fun(){
      onCancel.invoke()
    }
    fn_onCancel = onCancel.fnJS as () -> Unit
  }
  
  // If there is no activity, only fn_onCancel runs. The other three are kept only for the picker
  // session.
  showAlbumPicker(
    configJSON, themeJSON, sessionId,
    fn_onPickConfirm, fn_onMediaProcessing, fn_onMediaProcessed, fn_onCancel
  )
}

fun pickSingleImageFromAlbumByJs(onSuccess: UTSCallback, onCancel: UTSCallback) {
  var fn_onSuccess: (String) -> Unit
  // Same caching as the album picker wrapper.
  if (onSuccess.fnJS != null) {
    fn_onSuccess = onSuccess.fnJS as (String) -> Unit
  } else {
    onSuccess.fnJS = fun(data: String){
      onSuccess.invoke(data)
    }
    fn_onSuccess = onSuccess.fnJS as (String) -> Unit
  }
  var fn_onCancel: () -> Unit
  if (onCancel.fnJS != null) {
    fn_onCancel = onCancel.fnJS as () -> Unit
  } else {
    onCancel.fnJS = fun(){
      onCancel.invoke()
    }
    fn_onCancel = onCancel.fnJS as () -> Unit
  }
  
  // Both lambdas are resolved before the call, so the activity guard can run onCancel straight
  // away.
  pickSingleImageFromAlbum(fn_onSuccess, fn_onCancel)
}

fun fetchLogFileListByJs(): String {
  return fetchLogFileList()
}

fun shareLogByJs(row: Number) {
  shareLog(row)
}

fun invokeEngineBridgeApiByJs(api: String, params: String, callback: UTSCallback) {
  // The three-argument wrapper matches EngineBridge's result of code, message and data JSON.
  var fn_callback: (code: Number, message: String, dataJsonString: String) -> Unit
  if (callback.fnJS != null) {
    fn_callback = callback.fnJS as (code: Number, message: String, dataJsonString: String) -> Unit
  } else {
    callback.fnJS = fun(code: Number, message: String, dataJsonString: String){
      callback.invoke(code, message, dataJsonString)
    }
    fn_callback = callback.fnJS as (code: Number, message: String, dataJsonString: String) -> Unit
  }
  invokeEngineBridgeApi(api, params, fn_callback)
}

fun addEngineBridgeObserverByJs(listenerID: String, callback: UTSCallback) {
  var fn_callback: (eventKey: String, payloadJsonString: String) -> Unit
  if (callback.fnJS != null) {
    fn_callback = callback.fnJS as (eventKey: String, payloadJsonString: String) -> Unit
  } else {
    callback.fnJS = fun(eventKey: String, payloadJsonString: String){
      callback.invoke(eventKey, payloadJsonString)
    }
    fn_callback = callback.fnJS as (eventKey: String, payloadJsonString: String) -> Unit
  }
  // Because fnJS is reused, re-adding with the same listenerID and JS callback stores the same
  // lambda again.
  addEngineBridgeObserver(listenerID, fn_callback)
}

/**
 * Removal is keyed only by listenerID, so the callback is not needed here.
 */
fun removeEngineBridgeObserverByJs(listenerID: String) {
  removeEngineBridgeObserver(listenerID)
}
