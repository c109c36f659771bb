package io.trtc.tuikit.atomicxcore.impl.extension

import android.widget.ImageView
import java.lang.ref.WeakReference

/**
 * A download's completion (on the main thread). Success caches the bytes and shows them in the view
 * if it is still bound to [urlKey]; failure leaves the view as it is.
 */
internal class ImageCallback(
    private val imageCache: ImageCache,
    private val urlKey: String,
    private val imageLoader: ImageLoader,
    private val localPathBlock: ((String) -> Unit)?,
    private val imageViewRef: WeakReference<ImageView>
) : (DownloadResult) -> Unit {
    override fun invoke(result: DownloadResult) {
        val data = (result as? DownloadResult.Success)?.data ?: return
        imageCache.store(data, urlKey) {
            // Called after the disk write; the path is given only if the file is there.
            val diskFile = imageCache.diskFile(urlKey)
            if (diskFile.exists()) localPathBlock?.invoke(diskFile.absolutePath)
        }
        // store put the decoded image into memory, so this reads it back (undecodable data gives null).
        imageCache.load(urlKey) { drawable ->
            if (drawable != null) ImageLoader.applyIfTagMatches(imageLoader, imageViewRef, urlKey, drawable)
        }
    }
}
