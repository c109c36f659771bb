/*
 * Sends API calls as {"api", "params"} to the room engine's experimental API and hands the answer
 * back as code, message and data text. Engine events go out to every registered observer. A single
 * engine observer is registered with the engine when the first observer arrives and removed when
 * the last one leaves, so the engine holds one listener however many observers there are.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

/**
 * 引擎桥接：把接口调用转给房间引擎，并把引擎事件分发给观察者
 */
object EngineBridge {
    interface Observer {
        fun onEvent(eventKey: String, payloadJsonString: String)
    }

    interface ResultCallback {
        fun onResult(code: Int, message: String, dataJsonString: String)
    }

    /**
     * A copy-on-write list lets event fan-out iterate a snapshot while observers are added or
     * removed.
     */
    private val observers = CopyOnWriteArrayList<Observer>()

    // Registered with the engine only while this bridge has observers.
    private val engineObserver = object : TUIRoomEngine.Observer {
        override fun onEvent(eventKey: String, payloadJson: String) {
            observers.forEach { it.onEvent(eventKey, payloadJson) }
        }
    }

    fun invoke(api: String, params: String, callback: ResultCallback) {
        // params must be JSON object text; other text makes JSONObject throw before any call is
        // made.
        val request = JSONObject().put("api", api).put("params", JSONObject(params))
        TUIRoomEngine.sharedInstance().callExperimentalAPI(request.toString(), object : TUIRoomDefine.ExperimentalAPIResponseCallback {
            override fun onResponse(jsonData: String?) {
                // A null answer parses as an empty object, so the callback gets code 0 and message
                // "".
                val response = JSONObject(jsonData ?: "{}")
                // An answer without data (a refused call) gives "{}".
                callback.onResult(response.optInt("code"), response.optString("message"), response.opt("data")?.toString() ?: "{}")
            }
        })
    }

    fun addObserver(observer: Observer) {
        // A duplicate add returns false, so the engine observer is registered only on the first
        // distinct observer.
        if (observers.addIfAbsent(observer) && observers.size == 1) {
            TUIRoomEngine.sharedInstance().addObserver(engineObserver)
        }
    }

    fun removeObserver(observer: Observer) {
        // Unregisters from the engine only when the removed observer was the last one.
        if (observers.remove(observer) && observers.isEmpty()) {
            TUIRoomEngine.sharedInstance().removeObserver(engineObserver)
        }
    }
}
