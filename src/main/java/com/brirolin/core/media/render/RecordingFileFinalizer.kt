package com.brirolin.core.media.render

import com.tg.data.http.entity.AVFrames
import java.io.File

/**
 * Follows the frames written into a screen recording and completes the file when it ends;
 * finish tells whether the file is usable.
 */
interface RecordingFileFinalizer {
    fun onVideoWritten(source: AVFrames, timestampMs: Long) {}

    fun onAudioWritten(source: AVFrames) {}

    fun finish(file: File): Boolean
}
