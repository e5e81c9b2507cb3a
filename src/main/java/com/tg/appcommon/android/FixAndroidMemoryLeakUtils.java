package com.tg.appcommon.android;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * Works around a platform leak: the last message handled by an idle looper thread stays referenced
 * from the thread's stack (with its callback, e.g. a dialog listener). Each time the queue goes
 * idle an empty message is sent, so the stale reference is replaced.
 */
public class FixAndroidMemoryLeakUtils {

    public static void flushStackLocalLeaks(Looper looper) {
        final Handler handler = new Handler(looper);
        handler.post(() -> Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                handler.sendMessageDelayed(handler.obtainMessage(), 1000);
                return true;
            }
        }));
    }
}
