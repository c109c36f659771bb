/*
 * Makes a new AtomicLogger on each call from file, type, module and tag.
 */
package io.trtc.tuikit.atomicxcore.api.view

import io.trtc.tuikit.atomicxcore.impl.common.AtomicLogger

object LoggerFactory {
    fun getLogger(file: String, type: String, module: String, tag: String): AtomicLogger =
        AtomicLogger(file, type, module, tag)
}
