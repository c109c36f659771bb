package io.trtc.tuikit.atomicxcore.impl.extension

import java.util.concurrent.Future

sealed class DownloadResult {
    class Success(val data: ByteArray) : DownloadResult()
    class Failure(val error: Throwable) : DownloadResult()
}

/** One pending download of a URL: the callbacks waiting on it. */
class DownloadState(val callbacks: MutableList<(DownloadResult) -> Unit>) {
    @Volatile
    var cancelled = false
    var future: Future<*>? = null
}
