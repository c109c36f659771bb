/*
 * Acts as the result handler for a drawable lookup under urlKey. A non-null drawable goes to the
 * weakly held ImageView, while null shows the optional placeholder and starts a download whose
 * ImageCallback takes over.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.Drawable
import android.widget.ImageView
import java.io.File
import java.lang.ref.WeakReference

internal class DrawableCacheLambda(
    private val imageLoader: ImageLoader,
    private val imageViewRef: WeakReference<ImageView>,
    private val urlKey: String,
    private val imageCache: ImageCache,
    private val localPathBlock: ((String) -> Unit)?,
    private val placeholder: Drawable?
) : (Drawable?) -> Unit {
    override fun invoke(drawable: Drawable?) {
        if (drawable != null) {
            ImageLoader.applyIfTagMatches(imageLoader, imageViewRef, urlKey, drawable)
            // 构造文件路径返回给调用方
            val diskPath = imageCache.diskFile(urlKey).absolutePath
            // The path is passed to localPathBlock only when the disk file exists, so a drawable
            // with no disk copy reports no path.
            if (File(diskPath).exists()) {
                localPathBlock?.invoke(diskPath)
            }
        } else {
            if (placeholder != null) {
                ImageLoader.applyIfTagMatches(imageLoader, imageViewRef, urlKey, placeholder)
            }
            // The 15000 ms applies to both the connect timeout and the read timeout, and 2 retries
            // allow up to three requests.
            ImageDownloader.instance.download(
                urlKey,
                15000L,
                2,
                ImageCallback(imageCache, urlKey, imageLoader, localPathBlock, imageViewRef)
            )
        }
    }
}
