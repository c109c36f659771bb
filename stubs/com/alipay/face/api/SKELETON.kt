package com.alipay.face.api

import android.content.Context

class ZIMResponse(@JvmField val code: Int, @JvmField val reason: String?, @JvmField val retMessageSub: String?)
interface ZIMCallback { fun response(response: ZIMResponse): Boolean }
abstract class ZIMFacade {
    abstract fun verify(certifyId: String, useMsgBox: Boolean, callback: ZIMCallback)
    abstract fun release()
    companion object {
        @JvmStatic fun install(context: Context?) { TODO() }
        @JvmStatic fun getSdkVersion(): String = TODO()
        @JvmStatic fun getMetaInfos(context: Context?): String = TODO()
    }
}
object ZIMFacadeBuilder { @JvmStatic fun create(context: Context?): ZIMFacade = TODO() }
