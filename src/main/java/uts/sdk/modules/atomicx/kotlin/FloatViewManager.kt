/*
 * Shows one 90 by 120 dp dark grey window over other apps in the top end corner and keeps it in
 * floatView until stopFloatView removes it. startFloatView answers code 0 on success and -1 when
 * overlay permission is missing. Clicks go to whatever listener is set at click time, so the
 * listener may be set before or after the window is shown.
 */
package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * 通话悬浮窗：悬浮在其他应用之上的小窗口，点击时通知监听器
 */
object FloatViewManager {
    private const val CODE_SUCCESS = 0
    private const val CODE_NO_PERMISSION = -1

    private const val WIDTH_DP = 90
    private const val HEIGHT_DP = 120

    private var floatView: View? = null
    private var clickListener: (() -> Unit)? = null

    /** The window needs nothing from options. */
    fun startFloatView(context: Context, options: String, callback: (code: Int, message: String) -> Unit) {
        // The overlay permission exists from API 23; on older versions this check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            callback(CODE_NO_PERMISSION, "no permission to draw over other apps")
            return
        }
        // A window already shown stays as it is.
        if (floatView == null) {
            // The dp size becomes pixels; for example, density 2.0 gives 180 by 240 px.
            val density = context.resources.displayMetrics.density
            val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            }
            // Because the window is not focusable, key input still goes to the windows behind it.
            val params = WindowManager.LayoutParams(
                (WIDTH_DP * density).toInt(),
                (HEIGHT_DP * density).toInt(),
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
            )
            params.gravity = Gravity.TOP or Gravity.END
            val view = View(context)
            view.setBackgroundColor(Color.DKGRAY)
            // The listener is read at click time, so a later addFloatViewListener or
            // removeFloatViewListener takes effect without rebuilding the view.
            view.setOnClickListener { clickListener?.invoke() }
            windowManager(context).addView(view, params)
            floatView = view
        }
        // Also answers success when a window was already showing.
        callback(CODE_SUCCESS, "success")
    }

    fun stopFloatView(context: Context) {
        // If no window is shown, stopping does nothing.
        floatView?.let { windowManager(context).removeView(it) }
        floatView = null
    }

    fun addFloatViewListener(click: () -> Unit) {
        clickListener = click
    }

    fun removeFloatViewListener() {
        clickListener = null
    }

    private fun windowManager(context: Context): WindowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
}
