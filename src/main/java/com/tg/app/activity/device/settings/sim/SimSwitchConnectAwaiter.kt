/*
 * Suspends until the device reports a final connect result. It registers a status consumer bound
 * to the continuation, keeps it in observer, and only then calls connect, so statuses raised by
 * that call reach the consumer.
 */
package com.tg.app.activity.device.settings.sim

import androidx.core.util.Consumer
import com.brirolin.core.device.facade.ConnectStatus
import com.brirolin.core.device.facade.DeviceFacade
import kotlinx.coroutines.suspendCancellableCoroutine

class SimSwitchConnectAwaiter(
    private val facade: DeviceFacade,
) {
    var observer: Consumer<ConnectStatus>? = null

    suspend fun await(): Boolean = suspendCancellableCoroutine { continuation ->
        val consumer = SimSwitchConnectConsumer(continuation)
        observer = consumer
        facade.observeConnectStatus(consumer)
        facade.connect()
    }
}
