package com.brirolin.core.media.source.impl.cloud

import com.brirolin.base.toolkit.NotProguard

/** A record of the deprecated per-day query: the same record the video index gives. */
typealias CloudRecord = CloudVideoIndex.Record

/** Body of the deprecated per-day query's response. */
@NotProguard
data class CloudRecordCollection(
    var events: List<CloudRecord>? = null,
)
