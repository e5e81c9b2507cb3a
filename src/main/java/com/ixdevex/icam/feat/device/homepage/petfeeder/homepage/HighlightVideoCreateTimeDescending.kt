/*
 * Comparator that orders items newest first by their HighlightVideo createTime.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.ixdevex.icam.data.device_highlight.bean.HighlightVideo

class HighlightVideoCreateTimeDescending<T> : Comparator<T> {

    /**
     * Every item must be a HighlightVideo or the cast throws; passing o2 first reverses the
     * natural order.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as HighlightVideo).createTime, (o1 as HighlightVideo).createTime)
}
