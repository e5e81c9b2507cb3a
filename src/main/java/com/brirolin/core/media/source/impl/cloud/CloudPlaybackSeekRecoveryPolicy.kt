/*
 * Limits forced fetches per seek generation and turns repeated stall reports into WAIT,
 * FORCE_FETCH or FAIL. Each entry point goes through acceptGeneration first. An older generation
 * gets WAIT, a newer one resets the counters and the exhaustion latch, and a higher currentUtcMs
 * on the same generation counts as progress and clears any pending stall. Not stalled, gate
 * blocking, end of stream or seek in progress all yield WAIT. evaluate forces a fetch only on the
 * second stalled call with no progress in between. requestImmediateFetch forces at once. Both draw
 * on one budget, and once it is exceeded FAIL latches until a newer generation.
 */
package com.brirolin.core.media.source.impl.cloud

/**
 * Decides per seek generation whether a stalled cloud playback should wait, force a fetch,
 * or fail after the force-fetch budget is used up.
 */
internal class CloudPlaybackSeekRecoveryPolicy(
    private val maxForceFetches: Int = DEFAULT_MAX_FORCE_FETCHES
) {
    enum class Decision { WAIT, FORCE_FETCH, FAIL }

    init {
        // Zero is allowed: the first forced-fetch decision then returns FAIL.
        require(maxForceFetches >= 0) { "maxForceFetches must be non-negative" }
    }

    /**
     * Null until the first generation is accepted.
     */
    private var generation: Long? = null
    private var pendingSince: Long? = null
    private var forceFetchCount = 0
    private var exhausted = false
    /**
     * Starts at the minimum so that any first position counts as progress.
     */
    private var lastProgressUtc = Long.MIN_VALUE

    fun acceptGeneration(requestGeneration: Long, currentUtcMs: Long): Boolean {
        val activeGeneration = generation
        // Older generations are ignored; the current one keeps being evaluated.
        if (activeGeneration != null && requestGeneration < activeGeneration) return false
        // Reached for the first generation or a newer one, which starts over with a fresh budget.
        if (activeGeneration != requestGeneration) {
            resetGeneration(requestGeneration, currentUtcMs)
        } else if (currentUtcMs > lastProgressUtc) {
            // An equal or lower position keeps the pending stall, so a second stalled call can
            // force a fetch.
            updateProgress(currentUtcMs)
        }
        return true
    }

    @Synchronized
    fun arm(
        requestGeneration: Long,
        stalled: Boolean,
        gateBlocking: Boolean,
        endOfStream: Boolean,
        seekInProgress: Boolean,
        currentUtcMs: Long
    ): Decision {
        // arm never forces a fetch itself. It only sets the baseline that the next evaluate
        // without progress acts on.
        if (!acceptGeneration(requestGeneration, currentUtcMs)) return Decision.WAIT
        return if (!stalled || gateBlocking || endOfStream || seekInProgress) {
            // Clears the pending baseline but keeps the exhaustion latch.
            pendingSince = null
            Decision.WAIT
        } else if (exhausted) {
            Decision.FAIL
        } else {
            // Start the grace window; the next evaluation may force a fetch.
            pendingSince = currentUtcMs
            Decision.WAIT
        }
    }

    @Synchronized
    fun evaluate(
        requestGeneration: Long,
        stalled: Boolean,
        gateBlocking: Boolean,
        endOfStream: Boolean,
        seekInProgress: Boolean,
        currentUtcMs: Long
    ): Decision {
        if (!acceptGeneration(requestGeneration, currentUtcMs)) return Decision.WAIT

        if (!stalled || gateBlocking || endOfStream || seekInProgress) {
            pendingSince = null
            return Decision.WAIT
        }
        // An exhausted generation fails at once, without a grace call.
        if (exhausted) return Decision.FAIL

        // A stall must be observed twice in a row before a fetch is forced.
        val pending = pendingSince
        if (pending == null) {
            pendingSince = currentUtcMs
            return Decision.WAIT
        }
        // The baseline is consumed, so another forced fetch needs two more stalled calls.
        pendingSince = null
        return decideForceFetch()
    }

    @Synchronized
    fun requestImmediateFetch(
        requestGeneration: Long,
        stalled: Boolean,
        gateBlocking: Boolean,
        endOfStream: Boolean,
        seekInProgress: Boolean,
        currentUtcMs: Long
    ): Decision {
        if (!acceptGeneration(requestGeneration, currentUtcMs)) return Decision.WAIT
        // Any pending baseline is dropped before conditions are checked, even when the result is
        // WAIT.
        pendingSince = null
        if (!stalled || gateBlocking || endOfStream || seekInProgress) return Decision.WAIT
        return if (exhausted) Decision.FAIL else decideForceFetch()
    }

    /**
     * Restarts the budget and the latch and takes currentUtcMs as the progress baseline.
     */
    fun resetGeneration(requestGeneration: Long, currentUtcMs: Long) {
        generation = requestGeneration
        lastProgressUtc = currentUtcMs
        pendingSince = null
        forceFetchCount = 0
        exhausted = false
    }

    fun updateProgress(currentUtcMs: Long) {
        lastProgressUtc = currentUtcMs
        pendingSince = null
    }

    companion object {
        const val DEFAULT_MAX_FORCE_FETCHES = 4
    }

    /**
     * For example, with max 4, four calls return FORCE_FETCH with count 1 to 4. The fifth returns
     * FAIL and sets the latch.
     */
    private fun decideForceFetch(): Decision = if (forceFetchCount >= maxForceFetches) {
        exhausted = true
        Decision.FAIL
    } else {
        forceFetchCount += 1
        Decision.FORCE_FETCH
    }
}
