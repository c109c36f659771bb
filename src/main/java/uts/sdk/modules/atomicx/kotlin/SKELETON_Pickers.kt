package uts.sdk.modules.atomicx.kotlin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

object SystemImagePicker {
    fun pickSingleImage(activity: Activity, onSuccess: (String) -> Unit, onCancel: () -> Unit) { TODO() }
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) { TODO() }
}
class AlbumPickerManager {
    fun show(configJSON: String, themeJSON: String, sessionId: String, activity: Activity,
             onPickConfirm: (String) -> Unit, onMediaProcessing: (String) -> Unit, onMediaProcessed: () -> Unit, onCancel: () -> Unit) { TODO() }
    companion object { val shared = AlbumPickerManager() }
}
