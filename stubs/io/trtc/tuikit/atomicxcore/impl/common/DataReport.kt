/*
 * Stand-in for AtomicX's DataReport and InteractionMetrics: usage reports, handed on to the IM
 * stand-in as experimental API calls.
 */
package io.trtc.tuikit.atomicxcore.impl.common

import com.tencent.imsdk.v2.V2TIMManager

enum class InteractionMetrics {
    CHAT_INVOKE_CALL,
    CHAT_INVOKE_ROOM
}

object DataReport {
    fun reportUIPlatform(platform: Int) {
        V2TIMManager.getInstance().callExperimentalAPI("setUIPlatform", platform, null)
    }

    fun setFramework(framework: Int) {
        V2TIMManager.getInstance().callExperimentalAPI("setFramework", framework, null)
    }

    fun reportInteractionMetrics(metrics: InteractionMetrics) {
        V2TIMManager.getInstance().callExperimentalAPI("reportInteractionMetrics", metrics.name, null)
    }
}
