package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

/**
 * An experimental API call: the request JSON and the receiver of the engine's answer.
 */
open class CallExperimentalAPIOptions (
    @JsonNotNull
    var jsonData: String,
    var onResponse: ((data: String) -> Unit)? = null,
): UTSObject() {
}

/**
 * The same call as the JS side passes it.
 */
open class CallExperimentalAPIOptionsJSONObject (
    @JsonNotNull
    var jsonData: String,
    var onResponse: UTSCallback? = null,
): UTSJSONObject() {
}
