/*
 * Shortcuts for dispatching work through TGThreadPool, lenient Gson parsing, the current time and
 * main-thread Handlers.
 */
package com.brirolin.base.toolkit

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson

/**
 * Any throwable from Gson, including one caused by malformed JSON, is swallowed and reported as
 * null.
 */
fun <T> Gson.parse(data: String, clazz: Class<T>): T? {
    return try {
        fromJson(data, clazz)
    } catch (e: Throwable) {
        null
    }
}

fun ui(block: () -> Unit) {
    TGThreadPool.executeOnUiThread { block() }
}

fun background(block: () -> Unit) {
    TGThreadPool.execute { block() }
}

fun ui(block: () -> Unit, delay: Long = 0) {
    TGThreadPool.executeOnUiThreadDelayed({ block() }, delay)
}

fun now() = System.currentTimeMillis()

/**
 * A null token removes every pending callback and message on this Handler.
 */
fun Handler.clear() {
    removeCallbacksAndMessages(null)
}

@JvmName("clearHandler")
fun clear(handler: Handler) = handler.clear()

fun mainHandler(): Handler {
    return Handler(Looper.getMainLooper())
}
