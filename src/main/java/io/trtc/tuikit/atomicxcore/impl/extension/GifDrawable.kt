/*
 * Plays a Movie as a looping Drawable by picking each frame from the time since the first draw and
 * then asking to be drawn again. Scaling to the bounds and the optional paint for alpha and colour
 * filter are applied on each draw.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Movie
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock

/** Draws an animated GIF [movie], looping, scaled to the bounds; [paint] may be null. */
class GifDrawable(private val movie: Movie, private val paint: Paint?) : Drawable() {

    private var startTime = 0L

    override fun draw(canvas: Canvas) {
        val now = SystemClock.uptimeMillis()
        // The first draw fixes the start, so playback begins at frame time 0.
        if (startTime == 0L) startTime = now
        // Wraps elapsed time into the movie: 2500 ms elapsed on a 1000 ms movie sets time 500.
        movie.setTime(((now - startTime) % movie.duration()).toInt())
        canvas.save()
        canvas.translate(bounds.left.toFloat(), bounds.top.toFloat())
        // Stretches each axis on its own: a 100 px wide movie in 200 px bounds is drawn at twice
        // its width.
        canvas.scale(bounds.width() / movie.width().toFloat(), bounds.height() / movie.height().toFloat())
        movie.draw(canvas, 0f, 0f, paint)
        canvas.restore()
        // Draw again for the next frame.
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = movie.width()

    override fun getIntrinsicHeight(): Int = movie.height()

    /**
     * With no paint, alpha and colour filter have no effect.
     */
    override fun setAlpha(alpha: Int) {
        paint?.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint?.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
