/*
 * Logs in to the call engine with the app ID, user ID and signature. Success and failure are only
 * written to the log; the caller gets no result.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import com.tencent.cloud.tuikit.engine.call.TUICallEngine
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

/**
 * 通话引擎登录
 */
object CallEngineManager {
    fun initEngine(context: Context, sdkAppID: Int, userID: String, userSig: String) {
        // The outcome is only logged.
        TUICallEngine.createInstance(context).login(sdkAppID, userID, userSig, object : TUICommonDefine.Callback {
            override fun onSuccess() {
                Logger.i("CallEngineManager: login success, userID: $userID")
            }

            override fun onError(errorCode: Int, message: String) {
                Logger.i("CallEngineManager: login failed, errorCode: $errorCode, message: $message")
            }
        })
    }
}
