/*
 * Stand-in for the uni-app runtime's WXComponentProp: marks the setter that the host calls for a
 * component prop.
 */
package com.taobao.weex.ui.component

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class WXComponentProp(val name: String)
