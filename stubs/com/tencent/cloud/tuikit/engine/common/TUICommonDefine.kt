/*
 * Stand-in for Tencent's TUICommonDefine (the engines' shared types): a call's completion.
 */
package com.tencent.cloud.tuikit.engine.common

class TUICommonDefine {
    interface Callback {
        fun onSuccess()

        fun onError(errorCode: Int, message: String)
    }
}
