/*
 * Shares a single lazily created thread pool across the app. The pool is sized to the CPU count
 * and fed by an unbounded queue. getInstance builds it on first use, execute hands tasks to it,
 * and destroy shuts it down so that the next getInstance builds a fresh one.
 */
package com.tg.appcommon.android;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    public static volatile ThreadUtil instance;
    public ExecutorService executorService;
    public BlockingQueue<Runnable> taskQueue;

    public ThreadUtil() {
        taskQueue = new LinkedBlockingQueue<>();
        executorService = null;

        int coreCount = Runtime.getRuntime().availableProcessors();
        // With an unbounded queue, tasks wait in the queue instead of growing the pool past
        // coreCount threads; AbortPolicy throws RejectedExecutionException for tasks submitted
        // after shutdown.
        executorService = new ThreadPoolExecutor(
                coreCount, coreCount * 2, 1, TimeUnit.SECONDS, taskQueue, new ThreadPoolExecutor.AbortPolicy());
    }

    public static ThreadUtil getInstance() {
        // Double-checked locking: the volatile field lets later callers skip the lock once the
        // instance exists.
        if (instance == null) {
            synchronized (ThreadUtil.class) {
                if (instance == null) {
                    instance = new ThreadUtil();
                }
            }
        }
        return instance;
    }

    public void execute(Runnable r) {
        Executor executor = executorService;
        // After destroy has cleared the pool, a task sent through an old reference is dropped
        // without error.
        if (executor != null) {
            executor.execute(r);
        }
    }

    public static void destroy() {
        if (instance != null) {
            // shutdownNow interrupts running tasks and discards queued ones.
            instance.executorService.shutdownNow();
            instance.executorService = null;
            instance = null;
        }
    }
}
