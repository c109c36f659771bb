package io.trtc.tuikit.atomicxcore.impl.extension

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File
import java.lang.ref.WeakReference
import java.util.concurrent.Future

class MemoryCache {
    operator fun get(key: String): CacheEntry? = TODO()
    fun put(key: String, entry: CacheEntry) { TODO() }
}
class CacheEntry private constructor(val drawable: Drawable?, val bytes: ByteArray?) {
    constructor(drawable: Drawable) : this(drawable, null)
    constructor(bytes: ByteArray) : this(null, bytes)
    val needsDecode: Boolean get() = bytes != null
}
class CacheComponentCallbacks(private val cache: ImageCache) : ComponentCallbacks2 {
    override fun onTrimMemory(level: Int) { TODO() }
    override fun onConfigurationChanged(newConfig: Configuration) {}
    override fun onLowMemory() {}
}
class FileAgeComparator : Comparator<File> { override fun compare(a: File, b: File): Int = TODO() }
class GifDrawable(private val movie: Movie, private val x: Any?) : Drawable() {
    override fun draw(canvas: Canvas) { TODO() }
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    @Deprecated("") override fun getOpacity(): Int = 0
}
internal class ImageCallback(
    private val imageCache: ImageCache,
    private val urlKey: String,
    private val imageLoader: ImageLoader,
    private val localPathBlock: ((String) -> Unit)?,
    private val imageViewRef: WeakReference<ImageView>
) : (DownloadResult) -> Unit {
    override fun invoke(result: DownloadResult) { TODO() }
}
sealed class DownloadResult {
    class Success(val data: ByteArray) : DownloadResult()
    class Failure(val error: Throwable) : DownloadResult()
}
class DownloadState(val callbacks: MutableList<(DownloadResult) -> Unit>) {
    @Volatile var cancelled = false
    var future: Future<*>? = null
}
class DownloadException(cause: Throwable) : Exception(cause)
object InvalidUrlError : Exception("invalid url")
object EmptyDataError : Exception("empty data")
object TimeoutError : Exception("timeout")
object InterruptedError : Exception("interrupted")
