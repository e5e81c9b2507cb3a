package com.brirolin.core.media.source.impl.cloud

/**
 * The instance field that opens a cloud source's log line.
 */
internal object SourceLogPrefix {
    fun append(source: CloudStorageMediaSource, sb: StringBuilder, text: String): StringBuilder =
        sb.append(source.instanceIdentity).append(text)

    /** The instance field closed, ready for the device id. */
    fun build(source: CloudStorageMediaSource, sb: StringBuilder, text: String): StringBuilder =
        sb.append(source.instanceIdentity).append("][").append(text)
}
