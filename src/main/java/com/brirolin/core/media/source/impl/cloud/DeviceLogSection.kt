package com.brirolin.core.media.source.impl.cloud

/**
 * The device id field of a cloud source's log line, followed by the text.
 */
internal object DeviceLogSection {
    fun append(source: CloudStorageMediaSource, sb: StringBuilder, text: String): StringBuilder =
        sb.append(source.deviceId).append(text)
}
