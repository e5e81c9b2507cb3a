package com.tg.appcommon.android;

import android.os.Handler;

/**
 * A timer on a Handler's thread: onTimer runs once after the delay, or every delay when started
 * with repeat. start restarts a running timer; stop cancels it.
 */
public abstract class HandlerTimer {
    private final Handler handler;
    private long interval;
    private boolean repeat;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (repeat) {
                handler.postDelayed(this, interval);
            } else {
                running = false;
            }
            onTimer();
        }
    };

    public HandlerTimer(Handler handler) {
        this.handler = handler;
    }

    public abstract void onTimer();

    public void start(long delayMillis, boolean repeat) {
        handler.removeCallbacks(tick);
        this.interval = delayMillis;
        this.repeat = repeat;
        this.running = true;
        handler.postDelayed(tick, delayMillis);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
