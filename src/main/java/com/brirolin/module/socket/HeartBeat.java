package com.brirolin.module.socket;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener every interval milliseconds on the main thread until stopped. The interval
 * can be changed while running; it applies from the next beat.
 */
public class HeartBeat {

    public interface HeartBeatListener {
        void onHeartBeat();
    }

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public volatile long interval = 30000;

    private final HeartBeatListener listener;
    private boolean running;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            listener.onHeartBeat();
            handler.postDelayed(this, interval);
        }
    };

    public HeartBeat(HeartBeatListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(beat, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(beat);
    }
}
