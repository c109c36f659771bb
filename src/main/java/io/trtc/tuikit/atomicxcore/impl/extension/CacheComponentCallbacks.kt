package io.trtc.tuikit.atomicxcore.impl.extension

import android.content.ComponentCallbacks2
import android.content.res.Configuration

/** Drops the memory cache when the system asks to trim memory; the disk cache stays. */
class CacheComponentCallbacks(private val cache: ImageCache) : ComponentCallbacks2 {
    override fun onTrimMemory(level: Int) {
        cache.memoryCache.clear()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {}

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
}
