package io.trtc.tuikit.atomicxcore.impl.extension

import java.io.File

/** Orders cache files oldest first (by last-modified time), so trimming deletes those first. */
class FileAgeComparator : Comparator<File> {
    override fun compare(a: File, b: File): Int = a.lastModified().compareTo(b.lastModified())
}
