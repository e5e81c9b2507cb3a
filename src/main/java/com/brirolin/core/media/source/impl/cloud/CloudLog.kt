package com.brirolin.core.media.source.impl.cloud

import com.tg.appcommon.android.TGLog

/**
 * Completes a cloud source log line with the device id and text, and writes it.
 */
internal object CloudLog {
    fun write(source: CloudStorageMediaSource, sb: StringBuilder, text: String, tag: String) {
        TGLog.i(tag, sb.append(source.deviceId).append(text).toString())
    }
}
