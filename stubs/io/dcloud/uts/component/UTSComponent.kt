/*
 * Stand-in for the uni-app runtime's UTSComponent, the base of a native component: the host creates
 * it ($init runs then), sets its props through their @WXComponentProp setters, builds its view with
 * NVLoad and later changes props again. Watchers get the new and the old value.
 */
package io.dcloud.uts.component

import android.content.Context
import android.view.View
import com.taobao.weex.ui.component.WXComponentProp
import io.dcloud.feature.uniapp.UniSDKInstance
import io.dcloud.feature.uniapp.ui.action.AbsComponentData
import io.dcloud.feature.uniapp.ui.component.AbsVContainer

@Suppress("UNCHECKED_CAST", "FunctionName", "PropertyName")
abstract class UTSComponent<T : View>(
    instance: UniSDKInstance,
    parent: AbsVContainer<out Any>,
    componentData: AbsComponentData<out Any>
) {
    private val watchers = HashMap<String, (Any?, Any?) -> Unit>()
    private val watchedValues = HashMap<String, Any?>()

    var `$el`: T? = null
        private set

    val `$androidContext`: Context? = instance.context

    init {
        `$init`()
    }

    abstract fun NVLoad(): T

    open fun `$init`() {}

    fun <V> `$watch`(name: String, callback: (V, V) -> Unit) {
        watchers[name] = callback as (Any?, Any?) -> Unit
    }

    fun `$componentWatchDispatch`(name: String, value: Any?) {
        val old = watchedValues.put(name, value)
        watchers[name]?.invoke(value, old)
    }

    // The host's side.
    fun createView(): T = NVLoad().also { `$el` = it }

    fun updateProp(name: String, value: Any?) {
        javaClass.methods.first { it.getAnnotation(WXComponentProp::class.java)?.name == name }.invoke(this, value)
    }
}
