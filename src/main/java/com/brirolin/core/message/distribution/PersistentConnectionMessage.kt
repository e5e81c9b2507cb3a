package com.brirolin.core.message.distribution

import android.os.Handler
import android.os.Looper
import androidx.core.util.Consumer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands the messages of the persistent (socket) connection to every observer, on the main thread,
 * in the order they arrive.
 */
object PersistentConnectionMessage {
    private val observers = CopyOnWriteArrayList<Consumer<Message>>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun observe(observer: Consumer<Message>) {
        observers.add(observer)
    }

    @JvmStatic
    fun dispatch(message: Message) {
        mainHandler.post {
            for (observer in observers) {
                observer.accept(message)
            }
        }
    }
}
