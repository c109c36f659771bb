/*
 * Stand-in for the face-verification SDK's ZIMResponse and ZIMCallback: the answer of a verification
 * (code, reason, sub-code) and the callback that receives it.
 */
package com.alipay.face.api

class ZIMResponse(@JvmField val code: Int, @JvmField val reason: String?, @JvmField val retMessageSub: String?)

interface ZIMCallback {
    fun response(response: ZIMResponse): Boolean
}
