package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class CameraTestRenderView(context: Context) : View(context) {
    fun setViewID(viewID: String) { TODO() }
    fun setCornerRadius(radius: Number) { TODO() }
}
