package com.brirolin.core.media.source.impl.cloud

/**
 * The instance field of a cloud source's decode log line.
 */
internal object CloudSeekSignal {
    fun appendPrefix(source: CloudStorageMediaSource, sb: StringBuilder, separator: String): StringBuilder =
        sb.append(source.instanceIdentity).append(separator)
}
