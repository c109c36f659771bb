/*
 * Stand-in for AtomicX's HybridBridge, which serves the AtomicX stores from Tencent's cloud and can't
 * be had here. A store's state is the params of the APIs called on it, merged. callAPI answers with
 * the api it was given and, for a call on a store, sends the new state to the store's listeners;
 * addListener registers a listener under store / name / params.createStoreParams and its
 * listenerID and sends the store's current state; removeListener drops the registration of that key
 * and ID.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import android.content.Context
import org.json.JSONObject

class HybridBridge(private val context: Context, private val onEvent: (eventInfo: String?, eventData: String) -> Unit) {
    private val states = HashMap<String, JSONObject>()
    /** The event info of each registration, by event info and listenerID. */
    private val listeners = LinkedHashMap<String, JSONObject>()

    fun addListener(optionsJson: String) {
        val options = JSONObject(optionsJson)
        val eventInfo = eventInfo(options)
        listeners[registration(options)] = eventInfo
        onEvent(eventInfo.toString(), stateOf(eventInfo.getString("store")).toString())
    }

    fun removeListener(optionsJson: String) {
        listeners.remove(registration(JSONObject(optionsJson)))
    }

    fun callAPI(optionsJson: String, callback: (String) -> Unit) {
        val options = JSONObject(optionsJson)
        val api = options.optString("api")
        val store = options.optString("store")
        val result = JSONObject().put("api", api).put("code", if (api.isEmpty()) -1 else 0)
        callback(result.toString())
        if (api.isEmpty() || store.isEmpty()) return
        val state = stateOf(store)
        options.optJSONObject("params")?.let { params -> params.keys().forEach { state.put(it, params.get(it)) } }
        listeners.values.filter { it.getString("store") == store }.forEach { onEvent(it.toString(), state.toString()) }
    }

    private fun registration(options: JSONObject): String = eventInfo(options).toString() + "#" + options.optString("listenerID")

    private fun stateOf(store: String): JSONObject = states.getOrPut(store) { JSONObject() }

    private fun eventInfo(options: JSONObject): JSONObject {
        val createStoreParams = options.optJSONObject("params")?.optString("createStoreParams").orEmpty()
        return JSONObject()
            .put("store", options.optString("store"))
            .put("name", options.optString("name"))
            .put("params", JSONObject().put("createStoreParams", createStoreParams))
    }
}
