/*
 * Timeout callback for the playback resume gate, bound to one generation, that resets pending
 * playback and releases that generation's hold.
 */
package com.brirolin.core.media.render

internal class PlaybackResumeTimeout(
    private val render: DeviceMediaRender,
    private val generation: Long
) : () -> Unit {
    override fun invoke() {
        resumeGateTimeout()
    }

    fun resumeGateTimeout() {
        synchronized(render.playbackLock) {
            // A timeout from an older generation does nothing; the check runs under playbackLock.
            if (render.currentGeneration != generation) return
            render.logInfo("[playback-resume-gate] timeout, generation=$generation")
            render.resetPendingPlayback()
            render.releaseHoldGeneration(generation)
        }
    }
}
