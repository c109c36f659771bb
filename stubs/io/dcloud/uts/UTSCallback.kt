/*
 * Stand-in for the uni-app runtime's UTSCallback: a JS function handed to native code. The JS side
 * implements invoke; fnJS caches the native wrapper built for it.
 */
package io.dcloud.uts

abstract class UTSCallback {
    var fnJS: Any? = null

    abstract fun invoke(vararg args: Any?): Any?
}
