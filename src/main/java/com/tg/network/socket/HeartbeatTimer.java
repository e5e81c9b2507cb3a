package com.tg.network.socket;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Repeats onSchedule on its own thread, after a delay and then at a fixed period, until exit().
 */
public class HeartbeatTimer {

    public interface OnScheduleListener {
        void onSchedule();
    }

    private Timer timer;
    private OnScheduleListener listener;

    public void setOnScheduleListener(OnScheduleListener listener) {
        this.listener = listener;
    }

    public synchronized void startTimer(long delay, long period) {
        exit();
        timer = new Timer("HeartbeatTimer", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                OnScheduleListener l = listener;
                if (l != null) {
                    l.onSchedule();
                }
            }
        }, delay, period);
    }

    public synchronized void exit() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
