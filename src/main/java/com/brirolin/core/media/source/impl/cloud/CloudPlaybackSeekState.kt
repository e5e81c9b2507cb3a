/*
 * Value record of one seek's outcome. actualStartUtcMs sits outside the primary constructor, so
 * equals, hashCode, toString and copy ignore it. copy leaves it null, and only the secondary
 * constructor sets it.
 */
package com.brirolin.core.media.source.impl.cloud

internal data class CloudPlaybackSeekState(
    val generation: Long,
    val targetUtcMs: Long,
    val status: Status,
    val reason: String? = null
) {
    enum class Status { PENDING, OPENED, FAILED, CANCELLED }

    var actualStartUtcMs: Long? = null
        private set

    constructor(
        generation: Long,
        targetUtcMs: Long,
        status: Status,
        reason: String?,
        actualStartUtcMs: Long?
    ) : this(generation, targetUtcMs, status, reason) {
        this.actualStartUtcMs = actualStartUtcMs
    }
}
