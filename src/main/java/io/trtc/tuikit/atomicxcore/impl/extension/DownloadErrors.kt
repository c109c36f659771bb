/*
 * Download failure types: a wrapper around a cause, and four single errors with fixed messages.
 */
package io.trtc.tuikit.atomicxcore.impl.extension

class DownloadException(cause: Throwable) : Exception(cause)

object InvalidUrlError : Exception("invalid url")

object EmptyDataError : Exception("empty data")

object TimeoutError : Exception("timeout")

object InterruptedError : Exception("interrupted")
