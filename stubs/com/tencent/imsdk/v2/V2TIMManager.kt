/*
 * Stand-in for Tencent's IM SDK (V2TIMManager), which works against Tencent's cloud and can't be had
 * here. It keeps every experimental API call it is given, in order, and answers success with the
 * param it was given.
 */
package com.tencent.imsdk.v2

interface V2TIMValueCallback<T> {
    fun onSuccess(value: T)

    fun onError(code: Int, desc: String)
}

class V2TIMManager private constructor() {
    /** Each experimental API call as (api, param), in the order they were made. */
    val experimentalCalls = mutableListOf<Pair<String, Any?>>()

    fun callExperimentalAPI(api: String, param: Any?, callback: V2TIMValueCallback<Any?>?) {
        experimentalCalls.add(api to param)
        callback?.onSuccess(param)
    }

    companion object {
        private val sharedManager by lazy { V2TIMManager() }

        @JvmStatic
        fun getInstance(): V2TIMManager = sharedManager
    }
}
