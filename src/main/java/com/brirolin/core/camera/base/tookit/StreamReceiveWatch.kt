package com.brirolin.core.camera.base.tookit

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.core.util.Consumer
import com.brirolin.iot.core.data.statistics.MessageCode

/**
 * Shared part of the receive monitors: a watchdog that reports a code when no packet came for
 * STALL_TIMEOUT_MS, and the callback the codes go to (each code once per run).
 */
abstract class StreamReceiveWatch(protected val deviceId: String, private val stallCode: MessageCode) {
    private val handler = Handler(Looper.getMainLooper())
    private val reported = HashSet<MessageCode>()

    @Volatile
    private var callback: Consumer<MessageCode>? = null

    @Volatile
    protected var lastPacketAt = 0L

    @Volatile
    protected var running = false

    private val watchdog = object : Runnable {
        override fun run() {
            if (!running) return
            if (SystemClock.elapsedRealtime() - lastPacketAt >= STALL_TIMEOUT_MS) {
                report(stallCode)
            }
            handler.postDelayed(this, STALL_TIMEOUT_MS)
        }
    }

    fun setOnMessageCodeCallback(callback: Consumer<MessageCode>?) {
        this.callback = callback
    }

    open fun launch() {
        running = true
        lastPacketAt = SystemClock.elapsedRealtime()
        synchronized(reported) { reported.clear() }
        handler.postDelayed(watchdog, STALL_TIMEOUT_MS)
    }

    open fun cancel() {
        running = false
        handler.removeCallbacks(watchdog)
    }

    protected fun report(code: MessageCode) {
        val first = synchronized(reported) { reported.add(code) }
        if (first) {
            ConsoleEvents.enqueue(ConsoleEvents.Level.NOTICE, deviceId, "message-code", "${code.code}")
            callback?.accept(code)
        }
    }

    companion object {
        const val STALL_TIMEOUT_MS = 10_000L
    }
}
