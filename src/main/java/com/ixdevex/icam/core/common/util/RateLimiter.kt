/*
 * Throttles callbacks per tag, so each tag runs at most once per interval, measured in
 * milliseconds.
 */
package com.ixdevex.icam.core.common.util

class RateLimiter {

    private val _lastExecuteTimeMap = mutableMapOf<String, Long>()

    fun limit(tag: String, interval: Int, execute: () -> Unit) {
        val lastExecuteTime = _lastExecuteTimeMap[tag]

        if (lastExecuteTime != null) {
            val currentTime = System.currentTimeMillis()
            // Calls inside the interval are dropped, not queued; a throwing execute skips the
            // stamp, so the next call runs.
            if (currentTime - lastExecuteTime >= interval) {
                execute()
                _lastExecuteTimeMap[tag] = currentTime
            }
        } else {
            execute()
            _lastExecuteTimeMap[tag] = System.currentTimeMillis()
        }
    }
}
