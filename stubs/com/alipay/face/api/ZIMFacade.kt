/*
 * Stand-in for the face-verification SDK's ZIMFacade and ZIMFacadeBuilder. Verifying a face needs the
 * camera and the verification service, which are not rebuilt: install keeps the context, create
 * makes a facade only after that, and verify answers its callback once with "not passed". The meta
 * info describes the device and the app it runs in.
 */
package com.alipay.face.api

import android.content.Context
import android.os.Build
import org.json.JSONObject

class ZIMFacade internal constructor(private var context: Context?) {
    fun verify(certifyId: String, useMsgBox: Boolean, callback: ZIMCallback) {
        checkNotNull(context) { "ZIMFacade was released" }
        callback.response(
            ZIMResponse(CODE_NOT_PASSED, "certifyId $certifyId: no face verified, no camera or verification service", SUB_CODE_NO_SERVICE)
        )
    }

    fun release() {
        context = null
    }

    companion object {
        const val VERSION = "0.1-standin"
        const val CODE_NOT_PASSED = 1
        const val SUB_CODE_NO_SERVICE = "NO_VERIFICATION_SERVICE"

        internal var installedContext: Context? = null

        @JvmStatic
        fun install(context: Context?) {
            installedContext = context
        }

        @JvmStatic
        fun getSdkVersion(): String = VERSION

        @JvmStatic
        fun getMetaInfos(context: Context?): String {
            val app = checkNotNull(context) { "getMetaInfos needs a context" }
            return JSONObject()
                .put("packageName", app.packageName)
                .put("appVersion", app.packageManager.getPackageInfo(app.packageName, 0).versionName)
                .put("deviceModel", Build.MODEL)
                .put("osVersion", Build.VERSION.RELEASE)
                .put("sdkVersion", VERSION)
                .toString()
        }
    }
}

object ZIMFacadeBuilder {
    @JvmStatic
    fun create(context: Context?): ZIMFacade {
        val installed = checkNotNull(ZIMFacade.installedContext) { "ZIMFacade.install got no context" }
        return ZIMFacade(context ?: installed)
    }
}
