/*
 * Shows short toasts from any thread: calls made off the main thread re-post themselves to the
 * main looper, and each new toast cancels the one held in currentToast, so only the latest message
 * stays visible.
 */
package com.brirolin.core.trouble.shooting.entry

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.brirolin.base.toolkit.GlobalApplicationContext

object T {
    private val mainHandler = Handler(Looper.getMainLooper())
    private var currentToast: Toast? = null

    fun show(message: String?) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { show(message) }
        } else {
            currentToast?.cancel()
            Toast.makeText(GlobalApplicationContext.application(), message, Toast.LENGTH_SHORT)
                .also { currentToast = it }
                .show()
        }
    }

    fun show(messageId: Int) {
        show(GlobalApplicationContext.application().getString(messageId))
    }
}
