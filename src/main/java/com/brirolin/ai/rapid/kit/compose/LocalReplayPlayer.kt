package com.brirolin.ai.rapid.kit.compose

import android.app.Activity
import com.brirolin.ai.rapid.kit.Pipe
import com.brirolin.ai.rapid.kit.media.LocalReplayStream
import com.brirolin.ai.rapid.kit.media.MediaPlayer
import com.brirolin.ai.rapid.kit.media.StreamInterface

/**
 * Local replay player.
 *
 * Wraps a single [LocalReplayStream] and its corresponding [MediaPlayer],
 * providing playback control and seeking.
 */
class LocalReplayPlayer(
    activity: Activity,
    private val deviceId: String,
    private val pipe: Pipe
) : BasePlayer(activity) {

    override fun createPrimaryStream(): StreamInterface? = LocalReplayStream.create(pipe)

    /**
     * Replay uses only the primary stream.
     */
    override fun createSecondaryStream(): StreamInterface? = null

    private var currentSpeed: ReplaySpeed = ReplaySpeed.X1

    /** Whether the stream has been prepared for a time range. */
    internal var prepared = false

    override fun getSpeed(): ReplaySpeed = currentSpeed

    override fun setSpeed(speed: ReplaySpeed) {
        // The speed is stored even when no replay stream exists yet. In that case the stream is
        // not told, but the speed getter still reports it.
        currentSpeed = speed
        // The enum code is sent, not the multiplier: X4 sends 2.
        replayStream?.setSpeed(speed.value)
    }

    override fun destroy() {
        super.destroy()
        // Both flags are reset so a destroyed player counts as neither prepared nor started.
        prepared = false
        started = false
    }

    private val replayStream: LocalReplayStream?
        get() = streams.firstOrNull() as? LocalReplayStream

    /** Compatible on-resume instruction. */
    fun compatibleOnResumeInstruct() {
        replayStream?.compatibleOnResumeInstruct()
    }

    /** Seek to a specific timestamp. */
    fun seek(timestampInSecond: Int) {
        // Does nothing when there is no replay stream.
        replayStream?.seek(timestampInSecond.toLong())
    }

    /** Prepare and set the playback range. */
    fun setRange(startTimestamp: Int, endTimestamp: Int) {
        replayStream?.prepare(startTimestamp, endTimestamp)
    }

    /** Pause all streams and players. */
    fun pause() {
        streams.forEach { it.pause() }
        players.forEach { it.pause() }
    }

    /** Resume all streams and players if started and the replay stream is paused. */
    fun resume() {
        if (!started) return
        // With no replay stream this returns without resuming. Only the replay stream's paused
        // state decides whether all streams and players resume.
        val paused = replayStream?.isPaused ?: return
        if (paused) {
            streams.forEach { it.resume() }
            players.forEach { it.resume() }
        }
    }
}
