package com.brirolin.core.device.facade

/**
 * Decides whether a DeviceFacade retries a failed connection, and how long one connect() may take
 * in all (timeoutMs, null for no limit).
 */
abstract class ReconnectStrategy {
    open val timeoutMs: Long? = null

    /** A connect() begins. */
    open fun start() {
        reset()
    }

    abstract fun shouldReconnect(): Boolean

    abstract fun reset()
}
