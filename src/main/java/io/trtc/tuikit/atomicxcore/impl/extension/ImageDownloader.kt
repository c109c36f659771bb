/*
 * Downloads image bytes over HTTP or HTTPS on six shared worker threads and merges concurrent
 * requests for the same URL into one transfer. download records the callback in pendingRequests
 * under its URL and submits dispatchDownload, which runs fetchAttempt. fetchAttempt retries server
 * errors, timeouts and other exceptions up to maxRetries times and reports results through
 * complete. complete removes the URL's entry under the map lock and posts its callbacks to the
 * main thread, so each entry is answered at most once.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

import android.os.Handler
import android.os.Looper
import io.trtc.tuikit.atomicxcore.api.view.LoggerFactory
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * URL-deduping multi-threaded image downloader.
 *
 * - A shared thread pool runs multiple downloads concurrently.
 * - Concurrent requests after the same URL share one connection.
 */
internal class ImageDownloader {

    companion object {
        /**
         * A single shared instance, so URL merging works across every caller.
         */
        val instance: ImageDownloader by lazy { ImageDownloader() }

        /**
         * 10 MiB, that is 10,485,760 bytes, checked against both the declared Content-Length and
         * the bytes actually read.
         */
        private const val MAX_BYTES = 10L * 1024 * 1024
        /**
         * Compared with URL.protocol, so any other scheme fails with InvalidUrlError.
         */
        private val SCHEMES = setOf("http", "https")

        private fun newThread(r: Runnable): Thread {
            val thread = Thread(r, "AtomicXImageDownloader")
            thread.isDaemon = false
            return thread
        }
    }

    private val logger = LoggerFactory.getLogger(
        "ImageDownloader",
        "file",
        "AtomicXCore-Call",
        "ImageDownloader"
    )

    /**
     * At most six downloads run at once, and later submissions wait in the pool's queue.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(6) { r -> newThread(r) }
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keyed by URL. Compound check-then-insert and remove steps synchronize on this map, because a
     * ConcurrentHashMap alone cannot make get followed by put atomic.
     */
    private val pendingRequests = ConcurrentHashMap<String, DownloadState>()

    /**
     * Downloads data for the specified URL.
     *
     * @param urlString Target URL.
     * @param timeoutMs Timeout in milliseconds.
     * @param maxRetries Maximum retry count.
     * @param completion Completion callback, always invoked on the main thread.
     */
    fun download(
        urlString: String,
        timeoutMs: Long,
        maxRetries: Int,
        completion: ImageCallback
    ) {
        // Posted rather than called directly, so the callback never runs inside download itself.
        if (urlString.isEmpty()) {
            mainHandler.post { deliverEmpty(completion) }
            return
        }

        val state: DownloadState
        // Under the lock, two callers for one URL cannot both start a transfer. A cancelled entry
        // is replaced by a fresh state.
        synchronized(pendingRequests) {
            val existing = pendingRequests[urlString]
            if (existing != null && !existing.cancelled) {
                existing.callbacks.add(completion)
                return
            }
            state = DownloadState(mutableListOf(completion))
            pendingRequests[urlString] = state
        }
        state.future = executor.submit {
            dispatchDownload(urlString, timeoutMs, 0, maxRetries, state)
        }
    }

    private fun deliverEmpty(completion: ImageCallback) {
        completion(DownloadResult.Failure(InvalidUrlError))
    }

    private fun dispatchDownload(
        urlString: String,
        timeoutMs: Long,
        retryCount: Int,
        maxRetries: Int,
        state: DownloadState
    ) {
        // The catch-all ensures an escaping error still completes the waiters and clears the map
        // entry.
        try {
            fetchAttempt(urlString, timeoutMs, retryCount, maxRetries, state)
        } catch (e: Throwable) {
            logger.log(2, "download dispatch failed for $urlString: ${e.message}")
            complete(urlString, DownloadResult.Failure(DownloadException(e)))
        }
    }

    private fun fetchAttempt(
        urlString: String,
        timeoutMs: Long,
        retryCount: Int,
        maxRetries: Int,
        state: DownloadState
    ) {
        // Checked at the start of every attempt, including retries.
        if (state.cancelled) return

        var connection: HttpURLConnection? = null
        try {
            // A malformed URL fails at once without a retry. The return still runs the finally
            // block, where connection is still null.
            val url = try {
                URL(urlString)
            } catch (e: Throwable) {
                complete(urlString, DownloadResult.Failure(InvalidUrlError))
                return
            }
            if (url.protocol !in SCHEMES) {
                complete(urlString, DownloadResult.Failure(InvalidUrlError))
                return
            }

            connection = url.openConnection() as HttpURLConnection
            // A slow connect or a stall between reads raises SocketTimeoutException, which the
            // catch below handles.
            connection.connectTimeout = timeoutMs.toInt()
            connection.readTimeout = timeoutMs.toInt()
            connection.instanceFollowRedirects = true
            connection.requestMethod = "GET"
            connection.useCaches = false

            // Reading contentLength sends the request. An unknown length is -1 and passes here,
            // which leaves the limit to readLimited.
            val contentLength = connection.contentLength.toLong()
            if (contentLength > MAX_BYTES) {
                complete(
                    urlString,
                    DownloadResult.Failure(
                        DownloadException(RuntimeException("Content too large: $contentLength"))
                    )
                )
                return
            }

            when (val code = connection.responseCode) {
                in 200..299 -> {
                    // A null result means readLimited has already completed with a failure.
                    val data = connection.inputStream.use { it.readLimited(urlString) } ?: return
                    if (data.isEmpty()) {
                        complete(urlString, DownloadResult.Failure(EmptyDataError))
                    } else {
                        complete(urlString, DownloadResult.Success(data))
                    }
                }
                in 500..599 -> {
                    // retryCount starts at 0, so with maxRetries 2 the attempts are 0, 1 and 2:
                    // three requests with two 500 ms pauses.
                    if (retryCount >= maxRetries) {
                        complete(urlString, DownloadResult.Failure(DownloadException(RuntimeException("HTTP $code"))))
                    } else {
                        try {
                            TimeUnit.MILLISECONDS.sleep(500L)
                        } catch (ie: InterruptedException) {
                            // Restores the interrupt flag so later blocking calls still see it.
                            Thread.currentThread().interrupt()
                        }
                        if (!state.cancelled) {
                            // The recursion depth is bounded by maxRetries. This attempt's
                            // connection is disconnected in finally only after the nested attempt
                            // returns.
                            fetchAttempt(urlString, timeoutMs, retryCount + 1, maxRetries, state)
                        }
                    }
                }
                in 400..499 -> {
                    complete(urlString, DownloadResult.Failure(DownloadException(RuntimeException("HTTP $code"))))
                }
                else -> {
                    complete(urlString, DownloadResult.Failure(DownloadException(RuntimeException("HTTP $code"))))
                }
            }
        } catch (e: SocketTimeoutException) {
            if (state.cancelled) return
            // Timeouts are retried right away, without the delay used for other errors
            if (retryCount < maxRetries) {
                fetchAttempt(urlString, timeoutMs, retryCount + 1, maxRetries, state)
            } else {
                complete(urlString, DownloadResult.Failure(TimeoutError))
            }
        } catch (e: InterruptedException) {
            complete(urlString, DownloadResult.Failure(InterruptedError))
        } catch (e: Throwable) {
            // Other failures, such as an IOException, go through retryOrFail, which pauses 500 ms
            // before retrying.
            if (state.cancelled) return
            retryOrFail(urlString, timeoutMs, retryCount, maxRetries, state, e)
        } finally {
            // Runs on every path, including the early returns above.
            connection?.disconnect()
        }
    }

    private fun retryOrFail(
        urlString: String,
        timeoutMs: Long,
        retryCount: Int,
        maxRetries: Int,
        state: DownloadState,
        error: Throwable
    ) {
        // Checked again because cancellation may have happened during the failed attempt.
        if (state.cancelled) return
        if (retryCount < maxRetries) {
            try {
                Thread.sleep(500L)
            } catch (ie: InterruptedException) {
                Thread.currentThread().interrupt()
            }
            if (!state.cancelled) {
                fetchAttempt(urlString, timeoutMs, retryCount + 1, maxRetries, state)
            }
        } else {
            complete(urlString, DownloadResult.Failure(DownloadException(error)))
        }
    }

    /** Reads the whole stream; completes with a failure and returns null once [MAX_BYTES] is exceeded. */
    private fun InputStream.readLimited(urlString: String): ByteArray? {
        val buffer = ByteArray(8192)
        val out = ByteArrayOutputStream()
        var total = 0L
        while (true) {
            val read = read(buffer)
            if (read == -1) break
            total += read
            // total is counted before writing, so the chunk that crosses the limit is discarded.
            // For example, 1280 full chunks make exactly 10,485,760 bytes and still pass, while
            // one more byte fails.
            if (total > MAX_BYTES) {
                complete(
                    urlString,
                    DownloadResult.Failure(DownloadException(RuntimeException("Response too large: $total")))
                )
                return null
            }
            out.write(buffer, 0, read)
        }
        return out.toByteArray()
    }

    private fun complete(urlString: String, result: DownloadResult) {
        val callbacks: List<(DownloadResult) -> Unit>
        synchronized(pendingRequests) {
            // Removing the entry makes delivery at-most-once, so a later complete for the same URL
            // returns here. A cancelled entry is removed, but its callbacks are dropped.
            val state = pendingRequests.remove(urlString) ?: return
            if (state.cancelled) return
            // Callbacks are appended under the same lock, so the copy is consistent. A request
            // arriving after the removal starts a new download.
            callbacks = state.callbacks.toList()
        }
        mainHandler.post {
            // Every merged caller receives the same result object on the main thread.
            callbacks.forEach { it(result) }
        }
    }
}
