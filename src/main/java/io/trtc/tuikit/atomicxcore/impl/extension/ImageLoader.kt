package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import io.trtc.tuikit.atomicxcore.impl.common.AtomicLogger
import java.lang.ref.WeakReference

class ImageLoader {

    private val mainHandler = Handler(Looper.getMainLooper())

    private val logger: AtomicLogger = LoggerFactory.getLogger("ImageLoader", "file", "AtomicXCore-Call", "ImageLoader")

    companion object {
        private val instance by lazy { ImageLoader() }

        // View tag key holding the URL currently bound to an ImageView
        private const val TAG_URL = 900428998

        /**
         * Conditionally apply downloaded image to ImageView (URL match check).
         */
        internal fun applyIfTagMatches(imageLoader: ImageLoader, target: WeakReference<ImageView>, urlString: String, drawable: Drawable?) {
            val imageView = target.get() ?: return
            val currentTag = imageView.getTag(TAG_URL)
            if (currentTag != urlString) return
            imageView.setImageDrawable(drawable)
        }
    }

    /**
     * Load image from URL into ImageView with placeholder.
     * @param urlString Image URL
     * @param into Target ImageView
     * @param placeholder Placeholder drawable
     * @param onCached Cache completion callback
     */
    fun load(
        urlString: String,
        into: ImageView,
        placeholder: Drawable? = null,
        onCached: ((Drawable?) -> Unit)? = null
    ) {
        // Set the tag before the empty check. A pending load for the view's previous URL then sees
        // a mismatch and won't overwrite it, even when the new URL is empty.
        into.setTag(TAG_URL, urlString)

        if (urlString.isEmpty()) {
            placeholder?.let { into.setImageDrawable(it) }
            return
        }
        // Shown while loading, so a rebound view does not keep its previous image.
        placeholder?.let { into.setImageDrawable(it) }

        // Held weakly so a slow load does not keep a detached view alive.
        val target = WeakReference(into)

        // On a non-GIF memory hit the callback runs synchronously on the caller's thread.
        // Otherwise it is posted to the main thread.
        ImageCache.getInstance(into.context).load(urlString) { drawable ->
            val imageView = target.get() ?: return@load
            val currentTag = imageView.getTag(TAG_URL)
            // The view may have been rebound to another URL while loading. Drop this result then.
            if (currentTag != urlString) return@load

            // A null result is a miss: DrawableCacheLambda shows the placeholder and downloads, and
            // onCached is not called.
            if (drawable != null) {
                imageView.setImageDrawable(drawable)
                onCached?.invoke(drawable)
            } else {
                DrawableCacheLambda(this, target, urlString, ImageCache.getInstance(imageView.context), null, placeholder)(null)
            }
        }
    }
}
