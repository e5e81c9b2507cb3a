package com.brirolin.ai.iot.core.media.render

import com.brirolin.ai.iot.core.media.capture.logging.MediaCaptureLogging

/**
 * Takes queued video frames of a MediaRender in order and hands them to its current player until
 * the render stops or the thread is interrupted. Frames that arrive while no player exists (no
 * surface yet) are dropped.
 */
internal class RenderThread(private val render: MediaRender) : Thread("TMEDIA_RenderThread") {
    override fun run() {
        MediaCaptureLogging.i(TAG, "[run] start")
        try {
            while (render.running && !isInterrupted) {
                val frame = render.videoQueue.take()
                render.player?.onFrame(frame)
            }
        } catch (e: InterruptedException) {
            // stop() interrupts the blocking take()
        }
        MediaCaptureLogging.i(TAG, "[run] end")
    }

    private companion object {
        const val TAG = "TMEDIA_RenderThread_"
    }
}
