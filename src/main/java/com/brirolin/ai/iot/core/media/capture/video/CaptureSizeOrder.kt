package com.brirolin.ai.iot.core.media.capture.video

import android.util.Size

/**
 * Orders capture sizes from the largest area to the smallest (ties by width), so a walk from the
 * end meets the smallest size that fits first.
 */
object CaptureSizeOrder {
    @JvmField
    val comparator: Comparator<Size> = Comparator { a, b ->
        val byArea = (b.width.toLong() * b.height).compareTo(a.width.toLong() * a.height)
        if (byArea != 0) byArea else b.width.compareTo(a.width)
    }
}
