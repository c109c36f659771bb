/*
 * Wraps the Alipay face verification SDK for the UTS layer: an availability check, metainfo
 * retrieval, and starting verification on the main thread with the result delivered to a callback.
 * Each entry point installs the SDK first. The ByJs functions expose these to JavaScript, and
 * startVerificationByJs adapts a UTSCallback into a Kotlin function.
 */
package uts.sdk.modules.qianrenCloudauth

import com.alipay.face.api.ZIMCallback
import com.alipay.face.api.ZIMFacade
import com.alipay.face.api.ZIMFacadeBuilder
import com.alipay.face.api.ZIMResponse
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback

/**
 * 安装 SDK
 * 每次调用 ZIMFacadeBuilder.create 前需要保证 SDK 已被 install
 */
val installSdk = fun () {
    ZIMFacade.install(UTSAndroid.getAppContext())
}

/**
 * 判断原生认证是否可用
 */
val isAvailable = fun (): Boolean {
    try {
        installSdk()
        // Reports available only when install succeeds and the SDK returns a non-empty version
        // string; any throwable gives false.
        return ZIMFacade.getSdkVersion().length > 0
    } catch (e: Throwable) {
        return false
    }
}

/**
 * 获取 MetaInfo 共享参数
 * 应在调起真正的实名认证前调起，获取 metaInfo 参数共享给远程服务调用方
 */
val getMetaInfo = fun (): String {
    installSdk()
    return ZIMFacade.getMetaInfos(UTSAndroid.getAppContext())
}

/**
 * 在主线程异步调起支付宝原生实名认证
 */
val startVerification = fun (certifyId: String, callback: (CloudAuthResult) -> Unit) {
    UTSAndroid.getDispatcher("main").async({ _ ->
        try {
            installSdk()
            val facadeBuilder = ZIMFacadeBuilder.create(UTSAndroid.getAppContext())
            facadeBuilder.verify(certifyId, true, object : ZIMCallback {
                override fun response(response: ZIMResponse): Boolean {
                    val result = CloudAuthResult(
                        code = response.code,
                        reason = response.reason ?: "",
                        subCode = response.retMessageSub ?: "",
                    )
                    callback(result)
                    // 响应结果后销毁 facade 实例
                    facadeBuilder.release()
                    return true
                }
            })
        } catch (e: Throwable) {
            // Failures while installing, creating the facade or starting verify still reach the
            // caller as code -1 with subCode SDK_START_FAILED.
            callback(
                CloudAuthResult(
                    code = -1,
                    reason = "原生认证组件启动失败",
                    subCode = "SDK_START_FAILED",
                )
            )
        }
    }, null)
}

/**
 * 支持前端 JS 调用
 */
fun isAvailableByJs(): Boolean {
    return isAvailable()
}

fun getMetaInfoByJs(): String {
    return getMetaInfo()
}

@Suppress("UNCHECKED_CAST")
fun startVerificationByJs(certifyId: String, callback: UTSCallback) {
    // Reuse the JS-side function wrapper if one has already been created
    val fnJS = if (callback.fnJS != null) {
        callback.fnJS
    } else {
        // The wrapper is cached on fnJS, so repeated calls with the same callback reuse one
        // function.
        callback.fnJS = fun (result: CloudAuthResult) {
            callback.invoke(result)
        }
        callback.fnJS
    }
    // The unchecked cast assumes any existing fnJS accepts a CloudAuthResult.
    startVerification(certifyId, fnJS as (result: CloudAuthResult) -> Unit)
}
