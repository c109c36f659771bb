/*
 * Passes the JSON request unchanged to the shared room engine's experimental API.
 */
package uts.sdk.modules.atomicx.kotlin

import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine

/**
 * 调用房间引擎的实验性接口
 */
object ExperimentalApiInvoker {
    fun callExperimentalAPI(jsonData: String, callback: TUIRoomDefine.ExperimentalAPIResponseCallback) {
        TUIRoomEngine.sharedInstance().callExperimentalAPI(jsonData, callback)
    }
}
