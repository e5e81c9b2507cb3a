/*
 * Guards publishing around seeks with a generation counter, a target UTC and a status. begin opens
 * a new generation; for a positive target, frames before it are held as PREROLL until the first
 * frame at or after it opens the gate. After that, frames publish only while their UTC does not go
 * backwards. fail or timeout latches FAILED for the current active generation, and every frame is
 * refused until begin or clear. Callers that pass a generation see STALE_GENERATION once a newer
 * begin has run. All state is read and written under one lock.
 */
package com.brirolin.core.media.source.impl.cloud

/**
 * Seek barrier state that decides whether a frame at a given UTC time may be published.
 */
internal class CloudPlaybackSeekGate {
    enum class SeekStatus { IDLE, ACTIVE, FAILED }
    enum class PublishDecision { STALE_GENERATION, PREROLL, FAILED, NON_MONOTONIC, GATE_OPENED, PUBLISH }

    /**
     * After the gate opens, PUBLISH and NON_MONOTONIC results report targetUtcMs as 0.
     */
    data class Evaluation(
        val generation: Long,
        val decision: PublishDecision,
        val publish: Boolean,
        val targetUtcMs: Long,
        val lastPublishedUtcMs: Long
    )

    private val lock = Any()
    private var generation = 0L
    private var targetUtcMs = 0L
    private var lastPublishedUtcMs = 0L
    private var state = SeekStatus.IDLE

    fun begin(startUtcMs: Long): Long = synchronized(lock) {
        generation += 1
        // A negative start counts as 0, and 0 means no gating. begin(0) still advances the
        // generation but leaves the status IDLE.
        targetUtcMs = startUtcMs.coerceAtLeast(0L)
        lastPublishedUtcMs = 0L
        state = if (targetUtcMs > 0L) SeekStatus.ACTIVE else SeekStatus.IDLE
        generation
    }

    /**
     * The generation is kept, so holders of it are not made stale, but targetUtcMs(generation) now
     * returns null.
     */
    fun clear() {
        synchronized(lock) {
            targetUtcMs = 0L
            lastPublishedUtcMs = 0L
            state = SeekStatus.IDLE
        }
    }

    /**
     * This overload skips the staleness check.
     */
    fun evaluate(utcMs: Long): Evaluation = evaluateLocked(utcMs, null)

    fun evaluate(utcMs: Long, expectedGeneration: Long): Evaluation =
        evaluateLocked(utcMs, expectedGeneration)

    private fun evaluateLocked(utcMs: Long, expectedGeneration: Long?): Evaluation = synchronized(lock) {
        val target = targetUtcMs
        // Staleness is checked first, so it takes precedence over FAILED.
        if (expectedGeneration != null && generation != expectedGeneration) {
            Evaluation(
                generation = generation,
                decision = PublishDecision.STALE_GENERATION,
                publish = false,
                targetUtcMs = target,
                lastPublishedUtcMs = lastPublishedUtcMs
            )
        } else when {
            state == SeekStatus.FAILED -> Evaluation(
                generation = generation,
                decision = PublishDecision.FAILED,
                publish = false,
                targetUtcMs = target,
                lastPublishedUtcMs = lastPublishedUtcMs
            )

            // For example, with target 60,000, a frame at 59,900 is PREROLL, and a frame at 60,040
            // opens the gate and becomes the monotonic baseline.
            state == SeekStatus.ACTIVE && utcMs < target -> Evaluation(
                generation = generation,
                decision = PublishDecision.PREROLL,
                publish = false,
                targetUtcMs = target,
                lastPublishedUtcMs = lastPublishedUtcMs
            )

            // Opening returns the status to IDLE, so every later frame goes through the monotonic
            // check.
            state == SeekStatus.ACTIVE -> {
                lastPublishedUtcMs = utcMs
                state = SeekStatus.IDLE
                Evaluation(generation, PublishDecision.GATE_OPENED, true, target, utcMs)
            }

            // A lastPublished value of 0 disables the check, and equal times publish. With last
            // 60,040, a frame at 60,000 is refused and 60,040 passes.
            lastPublishedUtcMs > 0L && utcMs < lastPublishedUtcMs -> Evaluation(
                generation = generation,
                decision = PublishDecision.NON_MONOTONIC,
                publish = false,
                targetUtcMs = 0L,
                lastPublishedUtcMs = lastPublishedUtcMs
            )
            else -> {
                lastPublishedUtcMs = utcMs
                Evaluation(generation, PublishDecision.PUBLISH, true, 0L, utcMs)
            }
        }
    }

    fun generation(): Long = synchronized(lock) { generation }

    /**
     * FAILED also blocks, not just ACTIVE.
     */
    fun isBlocking(): Boolean = synchronized(lock) { state != SeekStatus.IDLE }

    fun isActive(): Boolean = synchronized(lock) { state == SeekStatus.ACTIVE }

    fun isActive(requestGeneration: Long): Boolean = synchronized(lock) {
        generation == requestGeneration && state == SeekStatus.ACTIVE
    }

    fun targetUtcMs(requestGeneration: Long): Long? = synchronized(lock) {
        val target = targetUtcMs
        if (generation != requestGeneration || target <= 0L) null else target
    }

    /**
     * Only an ACTIVE current generation can fail. Once the gate has opened this returns false.
     */
    fun fail(requestGeneration: Long): Boolean = synchronized(lock) {
        if (generation != requestGeneration || state != SeekStatus.ACTIVE) {
            false
        } else {
            state = SeekStatus.FAILED
            true
        }
    }

    /**
     * A timeout makes the same transition as fail.
     */
    fun timeout(requestGeneration: Long): Boolean = fail(requestGeneration)
}
