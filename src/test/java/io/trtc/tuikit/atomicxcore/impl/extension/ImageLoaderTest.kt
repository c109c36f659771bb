package io.trtc.tuikit.atomicxcore.impl.extension

import android.app.Application
import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.idleMain

@RunWith(RobolectricTestRunner::class)
class ImageLoaderTest {
    private val hits = AtomicInteger()
    private val seen = Collections.synchronizedSet(HashSet<String>())
    private val oldHeld = CountDownLatch(1)
    private lateinit var server: HttpServer

    // An n x n PNG; the server answers path p with png(p.length).
    private fun png(n: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            hits.incrementAndGet()
            val p = ex.requestURI.path
            // The first request to /404 or /big fails; later ones get the image.
            val first = seen.add(p)
            try {
                if (p == "/old") oldHeld.await()
                if (first && p == "/404") ex.sendResponseHeaders(404, -1)
                else if (first && p == "/big") {
                    ex.sendResponseHeaders(200, 0) // chunked: no length to reject up front
                    repeat(10 * 1024 + 1) { ex.responseBody.write(ByteArray(1024)) }
                } else png(p.length).let { ex.sendResponseHeaders(200, it.size.toLong()); ex.responseBody.write(it) }
            } finally {
                ex.close()
            }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun url(p: String) = "http://127.0.0.1:${server.address.port}/$p"
    private fun view() = ImageView(RuntimeEnvironment.getApplication())
    private fun width(v: ImageView) = (v.drawable as BitmapDrawable).bitmap.width

    // ImageCache is a process singleton: its dir is under the first test's cacheDir (Robolectric
    // deletes temp dirs only at JVM exit), so the file is looked up through it.
    private fun file(u: String) = ImageCache.getInstance(RuntimeEnvironment.getApplication())
        .let { File(it.diskCacheDir, ImageCache.md5Hex(u) + ".axcache") }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            idleMain()
            Thread.sleep(10)
        }
    }

    @Test
    fun downloadsOnceThenServesFromMemoryAndDisk() {
        val u = url("a")
        val v = view()
        ImageLoader().load(u, v)
        await { v.drawable != null && file(u).length() > 0 }
        assertEquals(2, width(v))
        assertArrayEquals(png(2), file(u).readBytes())

        var cached: Drawable? = null
        val v2 = view()
        ImageLoader().load(u, v2) { cached = it }
        assertSame(cached, v2.drawable)

        // Trim memory drops the memory cache; the image then comes from disk.
        (ImageCache.getInstance(v.context).context as Application).onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        val v3 = view()
        ImageLoader().load(u, v3)
        assertNull(v3.drawable)
        await { v3.drawable != null }
        assertEquals(2, width(v3))
        assertEquals(1, hits.get())
    }

    @Test
    fun emptyUrlShowsPlaceholderAndFailuresShowNothing() {
        val placeholder = ColorDrawable()
        val v = view()
        ImageLoader().load("", v, placeholder)
        assertSame(placeholder, v.drawable)
        assertEquals(0, hits.get())

        for (p in listOf("404", "big")) {
            val failed = view()
            ImageLoader().load(url(p), failed)
            // Loading again succeeds only once the failed request is no longer pending.
            val again = view()
            await { ImageLoader().load(url(p), again); again.drawable != null }
            assertNull(failed.drawable)
        }
    }

    @Test
    fun reboundViewKeepsItsNewImage() {
        val v = view()
        ImageLoader().load(url("old"), v)
        await { hits.get() == 1 }
        // Rebound while the old download is in flight; the old one ends after the new is shown.
        ImageLoader().load(url("newer"), v)
        await { v.drawable != null }
        oldHeld.countDown()
        await { file(url("old")).length() > 0 }
        assertEquals(6, width(v))
        // Rebound again with a placeholder: it shows at once, not the previous image.
        val placeholder = ColorDrawable()
        ImageLoader().load(url("404"), v, placeholder)
        assertSame(placeholder, v.drawable)
    }
}
