package com.tg.app.activity.device.settings.sim

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield

/**
 * Runs the reconnect sequence after a SIM switch.
 *
 * The response watcher is launched before any command, and the sequence yields once
 * so it reaches its first suspension point. Then: leave awake, wait, disconnect,
 * wait, reconnect, wait. All timing goes through [wait].
 *
 * The response watcher is cancelled when the sequence finishes, so it cannot stay
 * suspended after the sequence is over.
 */
suspend fun runSimSwitchReconnect(
    leaveAwake: () -> Unit,
    disconnect: () -> Unit,
    reconnect: () -> Unit,
    awaitResponse: suspend () -> Unit,
    wait: suspend (Long) -> Unit = { delay(it) }
) {
    coroutineScope {
        // UNDISPATCHED runs awaitResponse on this thread up to its first suspension, so it is
        // listening before leaveAwake is called.
        val response = launch(start = CoroutineStart.UNDISPATCHED) { awaitResponse() }
        try {
            yield()

            leaveAwake()
            wait(5000L)
            disconnect()
            wait(5000L)
            reconnect()
            wait(10000L)
        } finally {
            // coroutineScope waits for its children, so without this cancel the sequence would
            // never return if no response arrives.
            response.cancel()
        }
    }
}
