/*
 * Keeps two fixed runnables for playback auto-scroll and time-rule jumps and posts them on the
 * shared main handler, immediately or after a delay. Each forwards to the listener set through
 * setRunnableListener, and nothing happens while that listener is null. Because the same instances
 * are always posted, the remove methods cancel any pending post of that kind.
 */
package com.tg.app.activity.device.ui.cameraview;

import com.brirolin.base.toolkit.TGThreadPool;

public class PlaybackRunnableHelper {

    public RunnableListener listener;
    public Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if(listener != null) {
                listener.autoScrollFunc();
            }
        }
    };

    public Runnable timeRuleJumpNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any pending auto-scroll first, so a queued scroll does not fire after the
            // jump.
            removeAutoScrollRunnable();
            if(listener != null) {
                listener.timeRuleJumpNextFunc();
            }
        }
    };

    public void postDelayedForTimeRuleViewJumpNextRunnable(long delayed) {
        // A delay of 0 uses post, which runs on a later main-loop turn rather than at once.
        // Posting again without removing first queues the runnable a second time.
        if(delayed == 0) {
            TGThreadPool.getMainHandler().post(timeRuleJumpNextRunnable);
        } else {
            TGThreadPool.getMainHandler().postDelayed(timeRuleJumpNextRunnable, delayed);
        }
    }

    public void postDelayedForAutoScrollRunnable(long delayed) {
        if(delayed == 0) {
            TGThreadPool.getMainHandler().post(autoScrollRunnable);
        } else {
            TGThreadPool.getMainHandler().postDelayed(autoScrollRunnable, delayed);
        }
    }

    public void removeAutoScrollRunnable() {
        TGThreadPool.getMainHandler().removeCallbacks(autoScrollRunnable);
    }

    public void removeTimeRuleViewJumpNextRunnable() {
        TGThreadPool.getMainHandler().removeCallbacks(timeRuleJumpNextRunnable);
    }

    public void setRunnableListener(RunnableListener listener) {
        this.listener = listener;
    }

    public interface RunnableListener {
        void autoScrollFunc();
        void timeRuleJumpNextFunc();
    }
}
