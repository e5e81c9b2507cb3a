package com.brirolin.core.trouble.shooting.logging

import com.tg.data.media.CloudElementaryStreamWriter
import com.tg.data.media.CloudElementaryVideoCodec
import java.io.File

/**
 * State of one open clip for one channel. firstVideoSourceMs is the frame timestamp used for
 * rotation checks. closeReason stays empty until the clip is closed.
 */
internal data class ChannelCapture(
    val channel: Int,
    val codec: CloudElementaryVideoCodec,
    val writer: CloudElementaryStreamWriter,
    val pendingFile: File,
    val startedAtMs: Long,
    val firstVideoSourceMs: Long,
    val firstVideoUtcMs: Long,
    var lastVideoUtcMs: Long,
    var closeReason: String
)
