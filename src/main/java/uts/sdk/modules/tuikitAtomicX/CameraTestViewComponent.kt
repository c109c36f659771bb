/*
 * Wraps a CameraTestRenderView as a UTS component that carries two props, viewID and cornerRadius.
 * Prop setters store each value in a field and dispatch it to the watchers registered in $init,
 * which copy it onto the native view. NVLoad applies the stored fields when the view is first
 * created.
 */
package uts.sdk.modules.tuikitAtomicX

import com.taobao.weex.ui.component.WXComponentProp

import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer
import io.dcloud.uts.component.UTSComponent

import uts.sdk.modules.atomicx.kotlin.CameraTestRenderView

open class CameraTestViewComponent : UTSComponent<CameraTestRenderView> {
    var viewID: String = ""
    var cornerRadius: Number = 0
    constructor(instance: UniSDKInstance, parent: AbsVContainer<out Any>, componentData: AbsComponentData<out Any>) : super(instance, parent, componentData) {}
    override fun NVLoad(): CameraTestRenderView {
        // The !! throws if the Android context is null when the view is built.
        val view = CameraTestRenderView(`$androidContext`!!)
        view.setViewID(viewID)
        view.setCornerRadius(cornerRadius)
        return view
    }
    override fun `$init`() {
        // Forward prop changes to the native view once it exists
        `$watch`("viewID", fun(newVal: String, _: String) {
            this.`$el`?.setViewID(newVal)
        })
        `$watch`("cornerRadius", fun(newVal: Number, _: Number) {
            this.`$el`?.setCornerRadius(newVal)
        })
    }
    
    @WXComponentProp(name = "viewID")
    open fun componentSetViewID(value: String) {
        // Storing the value lets NVLoad apply a prop that arrives before the view exists.
        this.viewID = value
        `$componentWatchDispatch`("viewID", value)
    }
    @WXComponentProp(name = "cornerRadius")
    open fun componentSetCornerRadius(value: Number) {
        this.cornerRadius = value
        `$componentWatchDispatch`("cornerRadius", value)
    }
}
