/*
 * Stand-in for Tencent's TUIRoomDefine (the room engine's types): the answer of an experimental API.
 */
package com.tencent.cloud.tuikit.engine.room

class TUIRoomDefine {
    interface ExperimentalAPIResponseCallback {
        fun onResponse(jsonData: String?)
    }
}
