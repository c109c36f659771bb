package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * A store listener: which store event it listens to, and under which listenerID.
 */
open class HybridListenerOptions (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var store: String,
    @JsonNotNull
    var name: String,
    var roomID: String? = null,
    var listenerID: String? = null,
    var params: UTSJSONObject? = null,
): UTSObject() {
}

/**
 * The same listener as the JS side passes it.
 */
open class HybridListenerOptionsJSONObject (
    @JsonNotNull
    var type: String,
    @JsonNotNull
    var store: String,
    @JsonNotNull
    var name: String,
    var roomID: String? = null,
    var listenerID: String? = null,
    var params: UTSJSONObject? = null,
): UTSJSONObject() {
}
