/*
 * Holds a payload plus an optional raw header, which is parsed again on every rtMessage read.
 */
package com.brirolin.core.media.source

import com.tg.app.camera.RTMessageHeader

data class ExtendedData(
    val header: ByteArray? = null,
    val data: ByteArray
) {
    val rtMessage: RTMessageHeader?
        get() = RTMessageHeader.parse(header)
}
