package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache

/**
 * In-memory image cache, least recently used first out, bounded by size (an eighth of the heap).
 */
class MemoryCache {

    private val lru = object : LruCache<String, CacheEntry>(
        (Runtime.getRuntime().maxMemory() / 8).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    ) {
        override fun sizeOf(key: String, value: CacheEntry): Int = value.byteSize
    }

    operator fun get(key: String): CacheEntry? = lru.get(key)

    fun put(key: String, entry: CacheEntry) {
        lru.put(key, entry)
    }

    fun clear() {
        lru.evictAll()
    }
}

/** A ready drawable, or GIF bytes that are decoded again on each load. */
class CacheEntry private constructor(val drawable: Drawable?, val bytes: ByteArray?) {
    constructor(drawable: Drawable) : this(drawable, null)
    constructor(bytes: ByteArray) : this(null, bytes)

    val needsDecode: Boolean get() = bytes != null

    internal val byteSize: Int
        get() = bytes?.size ?: (drawable as? BitmapDrawable)?.bitmap?.byteCount ?: 1
}
