package com.brirolin.core.camera.base.tookit

import androidx.core.util.Consumer
import com.tg.appcommon.android.TGLog
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * Diagnostic events of the device layer (connect steps, commands, stream errors) for the
 * subscribers that watch a camera session. enqueue delivers on a background thread in order;
 * broadcast delivers on the calling thread.
 */
object ConsoleEvents {
    private const val TAG = "ConsoleEvents"

    enum class Level { DEBUG, INFO, NOTICE, WARNING, ERROR }

    data class Event(
        val level: Level,
        val deviceId: String,
        val name: String,
        val detail: String,
        val time: Long = System.currentTimeMillis()
    )

    private val subscribers = CopyOnWriteArrayList<Consumer<Event>>()
    private val executor = Executors.newSingleThreadExecutor { r ->
        Thread(r, "console-events").apply { isDaemon = true }
    }

    @JvmStatic
    fun subscribe(consumer: Consumer<Event>) {
        if (!subscribers.contains(consumer)) subscribers.add(consumer)
    }

    @JvmStatic
    fun unsubscribe(consumer: Consumer<Event>) {
        subscribers.remove(consumer)
    }

    @JvmStatic
    fun enqueue(level: Level, deviceId: String?, tag: String, message: String?) {
        val event = Event(level, deviceId ?: "", tag, message ?: "")
        if (subscribers.isEmpty()) {
            log(event)
            return
        }
        executor.execute { dispatch(event) }
    }

    @JvmStatic
    fun broadcast(level: Level, deviceId: String?, tag: String, message: String?) {
        dispatch(Event(level, deviceId ?: "", tag, message ?: ""))
    }

    private fun dispatch(event: Event) {
        log(event)
        for (subscriber in subscribers) {
            try {
                subscriber.accept(event)
            } catch (t: Throwable) {
                TGLog.i(TAG, "subscriber failed: $t")
            }
        }
    }

    private fun log(event: Event) {
        if (event.level != Level.DEBUG) {
            TGLog.i(TAG, "[${event.level}][${event.deviceId}][${event.name}] ${event.detail}")
        }
    }
}
