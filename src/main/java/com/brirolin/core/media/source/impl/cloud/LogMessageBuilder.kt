package com.brirolin.core.media.source.impl.cloud

/**
 * Log line pieces of a cloud source: "[instance][deviceId][...]".
 */
internal object LogMessageBuilder {
    /** Appends the source instance and the separator. */
    fun build(source: CloudStorageMediaSource, sb: StringBuilder, separator: String): StringBuilder =
        sb.append(source.instanceIdentity).append(separator)

    /** Closes the previous field, then appends the device id and the text. */
    fun append(source: CloudStorageMediaSource, sb: StringBuilder, text: String): StringBuilder =
        sb.append("][").append(source.deviceId).append(text)

    fun appendDeviceId(source: CloudStorageMediaSource, sb: StringBuilder, text: String): StringBuilder =
        sb.append(source.deviceId).append(text)
}
