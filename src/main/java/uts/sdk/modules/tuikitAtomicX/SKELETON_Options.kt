package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.UTSObject

open class CallExperimentalAPIOptions(var jsonData: String, var onResponse: ((data: String) -> Unit)? = null) : UTSObject()
open class CallExperimentalAPIOptionsJSONObject(var jsonData: String, var onResponse: UTSCallback? = null) : UTSJSONObject()
open class HybridListenerOptions(var type: String, var store: String, var name: String, var roomID: String?, var listenerID: String?, var params: UTSJSONObject?) : UTSObject()
open class HybridListenerOptionsJSONObject(var type: String, var store: String, var name: String, var roomID: String? = null, var listenerID: String? = null, var params: UTSJSONObject? = null) : UTSJSONObject()
