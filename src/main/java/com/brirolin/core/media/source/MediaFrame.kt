/*
 * Wraps one AVFrames; the factories build marker frames that carry no payload, with just isEnd or
 * isSpeed set on a new AVFrames.
 */
package com.brirolin.core.media.source

import com.tg.data.http.entity.AVFrames

data class MediaFrame(
    val data: AVFrames,
) {

    companion object {

        /**
         * 结束帧
         */
        fun End(): MediaFrame {
            val avFrame = AVFrames().apply {
                isEnd = true
            }
            return MediaFrame(avFrame)
        }
        /**
         * Builds a speed marker frame the same way End builds its end marker.
         */
        fun Speed(): MediaFrame {
            val avFrame = AVFrames().apply {
                isSpeed = true
            }
            return MediaFrame(avFrame)
        }

    }

}
