/*
 * Stand-in for Tencent's TUIRoomEngine, which works against Tencent's cloud and can't be had here.
 * It keeps what its calls set (system audio sharing, the params of each experimental API) and
 * answers each experimental API from its request: code 0 with the params as data, or
 * ERR_INVALID_PARAMETER for a request without an api. Every answer is also raised as an event to
 * its observers.
 */
package com.tencent.cloud.tuikit.engine.room

import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

class TUIRoomEngine private constructor() {
    interface Observer {
        fun onEvent(eventKey: String, payloadJson: String)
    }

    var systemAudioSharingEnabled = false
        private set

    /** The params that each experimental API was last called with, by api. */
    val experimentalParams = HashMap<String, JSONObject>()

    private val observers = CopyOnWriteArrayList<Observer>()

    fun enableSystemAudioSharing(enable: Boolean) {
        systemAudioSharingEnabled = enable
    }

    fun callExperimentalAPI(jsonStr: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback?) {
        val request = runCatching { JSONObject(jsonStr) }.getOrNull()
        val api = request?.optString("api").orEmpty()
        val response = JSONObject().put("api", api)
        if (api.isEmpty()) {
            response.put("code", ERR_INVALID_PARAMETER).put("message", "no api in $jsonStr")
        } else {
            val params = request!!.optJSONObject("params") ?: JSONObject()
            experimentalParams[api] = params
            response.put("code", 0).put("message", "").put("data", params)
        }
        callback?.onResponse(response.toString())
        observers.forEach { it.onEvent("onExperimentalAPIResponse", response.toString()) }
    }

    fun addObserver(observer: Observer) {
        observers.addIfAbsent(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    companion object {
        const val ERR_INVALID_PARAMETER = -1001

        private val instance by lazy { TUIRoomEngine() }

        @JvmStatic
        fun sharedInstance(): TUIRoomEngine = instance
    }
}
