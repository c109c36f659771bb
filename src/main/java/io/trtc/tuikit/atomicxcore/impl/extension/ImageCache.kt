/*
 * Caches images in memory and as files under the app cache directory, keyed by the MD5 hex digest
 * of a caller key. Decoding and all disk work run on one single-thread executor, so reads, writes
 * and trims happen in the order they were queued. Results reach callers through the main-thread
 * handler, except a memory hit on a non-GIF entry, which completes at once on the caller's thread.
 * store fills memory on the caller's thread and queues the disk write, and load falls back to disk
 * when memory misses. getInstance builds one shared instance from the application context.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Movie
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicLogger
import java.io.File
import java.io.FileFilter
import java.security.MessageDigest
import java.util.concurrent.Executors

class ImageCache(val context: Context) {

    internal val memoryCache = MemoryCache()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val logger: AtomicLogger = LoggerFactory.getLogger("ImageCache", "file", "AtomicXCore-Call", "ImageCache")

    /**
     * Created when absent during construction, so the executor's later writes and listings find
     * the directory.
     */
    internal val diskCacheDir: File = File(context.cacheDir, DISK_CACHE_DIR).also {
        if (!it.exists()) it.mkdirs()
    }

    /**
     * One daemon thread: queued tasks never overlap, and the thread does not keep the process
     * alive.
     */
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "AtomicXImageCache").apply { isDaemon = true }
    }

    private val componentCallbacks = CacheComponentCallbacks(this)

    init {
        context.registerComponentCallbacks(componentCallbacks)
        // Queued first on the executor, so this trim runs before any load or store work submitted
        // later.
        trimDiskCache()
    }

    /**
     * Load image: check memory first, then disk, then invoke completion.
     */
    fun load(key: String, completion: (Drawable?) -> Unit) {
        val cacheKey = md5Hex(key)

        // A non-GIF hit completes synchronously. A GIF hit holds raw bytes, which are decoded on
        // the executor and then posted.
        memoryCache[cacheKey]?.let { entry ->
            if (entry.needsDecode && entry.bytes != null) {
                executor.execute {
                    val drawable = decodeDrawable(entry.bytes!!)
                    mainHandler.post { completion(drawable) }
                }
            } else {
                completion(entry.drawable)
            }
            return
        }

        executor.execute {
            val file = diskFile(key)
            // A missing or zero-length file counts as a miss and yields null.
            if (!file.exists() || file.length() == 0L) {
                mainHandler.post { completion(null) }
                return@execute
            }

            val data = try {
                file.readBytes()
            } catch (e: Throwable) {
                logger.log(2, "disk read failed for ${file.absolutePath}: ${e.message}")
                mainHandler.post { completion(null) }
                return@execute
            }

            // GIFs are cached as raw bytes, so each memory hit decodes a fresh drawable. Other
            // images are cached as one shared BitmapDrawable.
            if (isGif(data)) {
                val drawable = decodeDrawable(data)
                memoryCache.put(cacheKey, CacheEntry(data))
                mainHandler.post { completion(drawable) }
            } else {
                val bitmap = decodeBitmap(data)
                // Undecodable data yields null and is not put in memory, but its file stays on
                // disk.
                if (bitmap == null) {
                    mainHandler.post { completion(null) }
                    return@execute
                }
                val drawable = BitmapDrawable(context.resources, bitmap)
                memoryCache.put(cacheKey, CacheEntry(drawable))
                mainHandler.post { completion(drawable) }
            }
        }
    }

    /**
     * Store data into both memory and disk caches.
     */
    fun store(data: ByteArray, key: String, callback: (() -> Unit)?) {
        val cacheKey = md5Hex(key)

        // Memory is filled before the disk write is queued, so a load right after store hits
        // memory. Undecodable non-GIF data skips memory but is still written.
        if (isGif(data)) {
            memoryCache.put(cacheKey, CacheEntry(data))
        } else {
            decodeBitmap(data)?.let { bitmap ->
                val drawable = BitmapDrawable(context.resources, bitmap)
                memoryCache.put(cacheKey, CacheEntry(drawable))
            }
        }

        executor.execute {
            val file = diskFile(key)
            try {
                file.outputStream().use { it.write(data) }
            } catch (e: Throwable) {
                logger.log(2, "disk write failed for ${file.absolutePath}: ${e.message}")
            }

            // Posted after the write attempt, even if the write failed.
            callback?.let { mainHandler.post { it() } }
        }
    }

    /** The disk cache file of [key]: its MD5 hex digest with the cache extension. */
    internal fun diskFile(key: String): File = File(diskCacheDir, "${md5Hex(key)}$FILE_EXT")

    /** Trigger disk cache trimming on demand. */
    fun trimDiskCache() {
        executor.execute {
            // Only regular files with the cache extension count. A null listing ends the trim.
            val files = diskCacheDir.listFiles(FileFilter { f -> f.isCacheFile() }) ?: return@execute
            var totalSize = files.sumOf { it.length() }

            // Example: 120 MB of files exceeds the 100 MB limit, so files are deleted in
            // FileAgeComparator order until at most 50 MB remain. A failed delete leaves the total
            // unchanged and moves on to the next file.
            if (totalSize <= DISK_MAX_SIZE) return@execute

            val sorted = files.sortedWith(FileAgeComparator())
            for (file in sorted) {
                if (file.name.endsWith(FILE_EXT) && totalSize > DISK_TARGET_SIZE) {
                    val fileSize = file.length()
                    if (file.delete()) {
                        totalSize -= fileSize
                    }
                }
                if (totalSize <= DISK_TARGET_SIZE) break
            }
        }
    }

    /** Decode raw byte data into a Drawable. GIF first, then Bitmap fallback */
    private fun decodeDrawable(data: ByteArray): Drawable? {
        return try {
            // A null Movie or one with zero duration is treated as a still image and decoded as a
            // bitmap.
            val movie = Movie.decodeByteArray(data, 0, data.size)
            if (movie == null) {
                decodeBitmap(data)?.let { BitmapDrawable(context.resources, it) }
            } else if (movie.duration() > 0) {
                GifDrawable(movie, null)
            } else {
                decodeBitmap(data)?.let { BitmapDrawable(context.resources, it) }
            }
        } catch (e: Throwable) {
            logger.log(2, "decode gif failed: ${e.message}")
            // Any GIF decoding failure falls back to a plain bitmap.
            decodeBitmap(data)?.let { BitmapDrawable(context.resources, it) }
        }
    }

    private fun decodeBitmap(data: ByteArray): Bitmap? {
        return try {
            BitmapFactory.Options().apply {
                // Four bytes per pixel, so a 1000x1000 image needs about 4 MB.
                inPreferredConfig = Bitmap.Config.ARGB_8888
            }.let { options ->
                BitmapFactory.decodeByteArray(data, 0, data.size, options)
            }
        } catch (e: OutOfMemoryError) {
            logger.log(2, "OOM decoding bitmap, size=${data.size}")
            null
        } catch (e: Throwable) {
            logger.log(2, "decode bitmap failed: ${e.message}")
            null
        }
    }

    companion object {
        @Volatile
        private var instance: ImageCache? = null

        private const val DISK_MAX_SIZE = 100L * 1024 * 1024  // 100MB
        private const val DISK_TARGET_SIZE = 50L * 1024 * 1024  // 50MB
        private const val DISK_CACHE_DIR = "AtomicXCore/ImageCache"
        private const val FILE_EXT = ".axcache"

        fun getInstance(context: Context): ImageCache {
            // Lock-free fast path on the volatile field. The second check inside the lock stops
            // two threads from each building an instance.
            instance?.let { return it }
            synchronized(this) {
                // The application context keeps this long-lived cache from holding an activity.
                return instance ?: ImageCache(context.applicationContext).also { instance = it }
            }
        }

        internal fun md5Hex(keyUTF8: String): String {
            val digest = MessageDigest.getInstance("MD5").digest(keyUTF8.toByteArray(Charsets.UTF_8))
            val sb = StringBuilder(digest.size * 2)
            for (b in digest) {
                // Masking undoes sign extension, so byte -1 becomes 255 and prints as "ff". Values
                // below 16 get a leading zero, for example 10 gives "0a", so the digest is always
                // 32 characters.
                val value = b.toInt() and 0x00FF
                if (value < 0x10) sb.append('0')
                sb.append(value.toString(16))
            }
            return sb.toString()
        }

        /** GIF prefix magic: GIF87a = 47 49 46 38 37 61, GIF89a = 47 49 46 38 39 61 */
        private fun isGif(data: ByteArray): Boolean {
            // Data shorter than the six-byte header cannot be a GIF.
            if (data.size < 6) return false
            return data[0] == 0x47.toByte() && data[1] == 0x49.toByte() && data[2] == 0x46.toByte() &&
                data[3] == 0x38.toByte() && (data[4] == 0x39.toByte() || data[4] == 0x37.toByte()) &&
                data[5] == 0x61.toByte()
        }

        private fun File.isCacheFile(): Boolean = isFile && name.endsWith(FILE_EXT)
    }
}
