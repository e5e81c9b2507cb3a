package com.brirolin.core.device.facade

/**
 * Retries at most maxRetries times per connect(), within timeoutMs in all.
 */
class LimitReconnectStrategy @JvmOverloads constructor(
    private val maxRetries: Int = 3,
    override val timeoutMs: Long? = 30_000L
) : ReconnectStrategy() {
    private var retries = 0

    @Synchronized
    override fun shouldReconnect(): Boolean {
        if (retries >= maxRetries) return false
        retries++
        return true
    }

    @Synchronized
    override fun reset() {
        retries = 0
    }
}
