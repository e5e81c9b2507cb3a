/*
 * Orders CloudFileSpan values by startTimeMs ascending, so sorting a span list puts the earliest
 * span first.
 */
package com.brirolin.core.media.source.impl.cloud

class SeekSegmentComparator : Comparator<CloudStorageMediaSource.CloudFileSpan> {
    override fun compare(
        o1: CloudStorageMediaSource.CloudFileSpan,
        o2: CloudStorageMediaSource.CloudFileSpan
    ): Int {
        return compareValues(o1.startTimeMs, o2.startTimeMs)
    }
}
