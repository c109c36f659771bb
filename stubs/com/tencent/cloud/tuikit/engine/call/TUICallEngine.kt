/*
 * Stand-in for Tencent's TUICallEngine, which works against Tencent's cloud and can't be had here.
 * It keeps what its calls set: the logged-in user, the blur level, the multi-device flag and the
 * params of each experimental API; it refuses a login without an app ID, user or signature, a blur
 * level outside 0..3, and multi-device ability before a login.
 */
package com.tencent.cloud.tuikit.engine.call

import android.content.Context
import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import org.json.JSONObject

class TUICallEngine private constructor(val context: Context) {
    var sdkAppID = 0
        private set
    var userID: String? = null
        private set
    var blurLevel = 0
        private set
    var multiDeviceEnabled = false
        private set

    /** The params that each experimental API was last called with, by api. */
    val experimentalParams = HashMap<String, JSONObject>()

    fun login(sdkAppID: Int, userID: String, userSig: String, callback: TUICommonDefine.Callback?) {
        if (sdkAppID <= 0 || userID.isEmpty() || userSig.isEmpty()) {
            callback?.onError(ERR_INVALID_PARAMETER, "login needs sdkAppID, userID and userSig")
            return
        }
        this.sdkAppID = sdkAppID
        this.userID = userID
        callback?.onSuccess()
    }

    fun callExperimentalAPI(jsonStr: String) {
        val request = JSONObject(jsonStr)
        experimentalParams[request.getString("api")] = request.optJSONObject("params") ?: JSONObject()
    }

    fun setBlurBackground(level: Int, callback: TUICommonDefine.Callback?) {
        if (level !in 0..3) {
            callback?.onError(ERR_INVALID_PARAMETER, "blur level $level is outside 0..3")
            return
        }
        blurLevel = level
        callback?.onSuccess()
    }

    fun enableMultiDeviceAbility(enable: Boolean, callback: TUICommonDefine.Callback?) {
        if (userID == null) {
            callback?.onError(ERR_SDK_NOT_INITIALIZED, "not logged in")
            return
        }
        multiDeviceEnabled = enable
        callback?.onSuccess()
    }

    companion object {
        const val ERR_INVALID_PARAMETER = -1001
        const val ERR_SDK_NOT_INITIALIZED = -1002

        private var instance: TUICallEngine? = null

        @JvmStatic
        @Synchronized
        fun createInstance(context: Context): TUICallEngine =
            instance ?: TUICallEngine(context.applicationContext).also { instance = it }
    }
}
