/*
 * A dialog, typically a progress indicator, that appears only after minDelayMs and then stays up
 * for at least minShowTimeMs. Every show or dismiss call is posted to the main-thread handler,
 * which changes the state there. mPostedShow and mPostedHide keep each runnable queued at most
 * once. mDismissed cancels a show that is still waiting. For example, with the defaults, a show
 * followed by a dismiss 200 ms later means the dialog never appears.
 */
package com.ixdevex.icam.core.widget.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StyleRes
import androidx.annotation.UiThread

open class SlowDialog(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    private val uiHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A value of -1 means the dialog has not yet appeared on screen.
     */
    private var mStartTime = -1L
    private var mPostedHide = false
    private var mPostedShow = false

    private val mDelayedHide = Runnable {
        mPostedHide = false
        mStartTime = -1
        // Calls the superclass dismiss directly, which skips this class's delayed dismiss logic.
        super.dismiss()
    }

    private val mDelayedShow = Runnable {
        mPostedShow = false
        // A dismiss that arrives during the delay sets mDismissed, so the show is dropped.
        if (!mDismissed) {
            try {
                var show = true
                if (context is Activity) {
                    // Showing on a finishing or destroyed activity would fail, so the dialog is
                    // skipped there.
                    show = !context.isFinishing && !context.isDestroyed
                }
                if (show) {
                    mStartTime = System.currentTimeMillis()
                    super.show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var mDismissed = false

    /**
     * Each plain show or dismiss resets these to the defaults; the overloads with parameters
     * override them for one call.
     */
    private var minShowTimeMs = MIN_SHOW_TIME_MS

    private var minDelayMs = MIN_DELAY_MS

    companion object {
        private const val MIN_SHOW_TIME_MS: Long = 500
        private const val MIN_DELAY_MS: Long = 500
    }

    @UiThread
    private fun dismissOnUiThread() {
        mDismissed = true
        removeCallbacks(mDelayedShow)
        mPostedShow = false
        val diff = System.currentTimeMillis() - mStartTime
        // Example: shown at 1000 ms and dismissed at 1200 ms gives diff 200, which is below 500,
        // so the hide is posted for 300 ms later.
        if (diff >= minShowTimeMs || mStartTime == -1L) {
            // The progress spinner has been shown long enough
            // OR was not shown yet. If it wasn't shown yet,
            // it will just never be shown.
            super.dismiss()
        } else {
            // The progress spinner is shown, but not long enough,
            // so put a delayed message in to hide it when its been
            // shown long enough.
            if (!mPostedHide) {
                postDelayed(mDelayedHide, minShowTimeMs - diff)
                mPostedHide = true
            }
        }
    }

    private fun post(runnable: Runnable) {
        uiHandler.post(runnable)
    }

    private fun postDelayed(runnable: Runnable, delayMillis: Long) {
        uiHandler.postDelayed(runnable, delayMillis)
    }

    private fun removeCallbacks(runnable: Runnable) {
        uiHandler.removeCallbacks(runnable)
    }

    private fun removeCallbacks() {
        removeCallbacks(mDelayedHide)
        removeCallbacks(mDelayedShow)
    }

    @UiThread
    private fun showOnUiThread() {
        // Cancels any pending hide, so showing again during a delayed hide keeps the dialog up.
        mStartTime = -1
        mDismissed = false
        removeCallbacks(mDelayedHide)
        mPostedHide = false
        if (!mPostedShow) {
            postDelayed(mDelayedShow, minDelayMs)
            mPostedShow = true
        }
    }

    override fun dismiss() {
        minShowTimeMs = MIN_SHOW_TIME_MS
        // The work is posted even when called on the main thread, so the dismiss always runs later
        // and never inline.
        post { dismissOnUiThread() }
    }

    fun dismiss(minShowTimeMs: Long) {
        this.minShowTimeMs = minShowTimeMs
        post { dismissOnUiThread() }
    }

    override fun show() {
        minDelayMs = MIN_DELAY_MS
        post { showOnUiThread() }
    }

    fun show(minDelayMs: Long) {
        this.minDelayMs = minDelayMs
        post { showOnUiThread() }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops any pending delayed show or hide when the window detaches.
        removeCallbacks()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        removeCallbacks()
    }

}
