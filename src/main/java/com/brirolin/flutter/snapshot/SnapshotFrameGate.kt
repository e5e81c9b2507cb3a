/*
 * Accepts frames only after a key frame has arrived since the last codec change or decoder retry.
 * Each decision is stamped with a generation counter that grows by one at every such reset. All
 * changes happen under one lock, and the volatile generation lets generation() read it without
 * locking.
 */
package com.brirolin.flutter.snapshot

internal class SnapshotFrameGate {
    data class Decision(
        val accepted: Boolean,
        val generation: Long,
    )

    private val lock = Any()
    @Volatile
    private var generation: Long = 0
    private var codec: Int = 0
    private var started = false

    fun generation(): Long = generation

    fun onFrame(codec: Int, keyFrame: Boolean): Decision = synchronized(lock) {
        // Because codec starts at 0, the first frame with any other codec already counts as a
        // change and moves generation to 1.
        if (this.codec != codec) {
            this.codec = codec
            started = false
            generation += 1
        }

        if (!started && keyFrame) {
            started = true
        }

        Decision(accepted = started, generation = generation)
    }

    fun resetForDecoderRetry(): Long = synchronized(lock) {
        started = false
        generation += 1
        generation
    }
}
