package uts.sdk.modules.atomicx.kotlin

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * The view of the camera-test component: the preview is found under its viewID (the view's tag)
 * and its corners are clipped round to the corner radius.
 */
class CameraTestRenderView(context: Context) : View(context) {
    private var cornerRadius = 0f

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        clipToOutline = true
    }

    fun setViewID(viewID: String) {
        tag = viewID
    }

    fun setCornerRadius(radius: Number) {
        cornerRadius = radius.toFloat()
        invalidateOutline()
    }
}
