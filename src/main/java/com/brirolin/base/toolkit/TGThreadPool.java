package com.brirolin.base.toolkit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs work on a shared background pool, or posts it to the main thread.
 */
public class TGThreadPool {
    private static final AtomicInteger THREAD_NO = new AtomicInteger();
    private static final ThreadFactory FACTORY = r -> {
        Thread t = new Thread(r, "TGThreadPool-" + THREAD_NO.incrementAndGet());
        t.setDaemon(true);
        return t;
    };
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(FACTORY);
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(FACTORY);
    private static volatile Handler sMainHandler;

    public static Handler getMainHandler() {
        if (sMainHandler == null) {
            synchronized (TGThreadPool.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /** Runs on the pool after the delay in milliseconds. */
    public static void executeDelay(Runnable runnable, long delayMillis) {
        SCHEDULER.schedule(() -> EXECUTOR.execute(runnable), delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Always posted to the main thread, so it may be called from any thread. */
    public static void executeOnUiThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void executeOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        getMainHandler().postDelayed(runnable, delayMillis);
    }
}
