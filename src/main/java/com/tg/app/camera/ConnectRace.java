/*
 * Races connector.connect calls against a background task on a three-thread daemon pool, and gives
 * the caller the first non-negative handle that is dequeued. If every attempt fails, the caller
 * gets the handle of the last failed attempt. Worker threads report back by enqueueing Attempt
 * records under lock. awaitConnection consumes those records and decides when to start attempts
 * two and three. close cancels the race: it wakes the waiter, shuts the pool down and disconnects
 * queued successful handles that never won.
 */
package com.tg.app.camera;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ConnectRace implements AutoCloseable {

    /**
     * Guards attempts, closed and winner; every enqueue signals it so the waiting consumer
     * rechecks the queue.
     */
    public final Object lock = new Object();
    public final ArrayDeque<Attempt> attempts = new ArrayDeque<>();
    public final ExecutorService executor = Executors.newFixedThreadPool(3, task -> {
        Thread thread = new Thread(task, "ppcs-connect-race");
        thread.setDaemon(true);
        return thread;
    });
    public final Connector connector;
    public final Runnable task;
    public final int firstId;
    public boolean closed;
    /**
     * Handle returned by awaitConnection, which close and enqueue leave connected instead of
     * disconnecting; -1 until a connection wins.
     */
    public int winner = -1;

    public ConnectRace(Connector connector, Runnable task, int firstId) {
        this.connector = connector;
        this.task = task;
        this.firstId = firstId;
    }

    @Override
    public void close() {
        // Handles are collected under the lock but disconnected after releasing it, so connector
        // calls never run while lock is held.
        ArrayList<Integer> failedHandles = new ArrayList<>();
        synchronized (lock) {
            if (closed) return;
            closed = true;
            for (Attempt attempt : attempts) {
                if (!attempt.finished && attempt.handle >= 0 && attempt.handle != winner) {
                    failedHandles.add(attempt.handle);
                }
            }
            attempts.clear();
            // Wakes awaitConnection, which then sees closed and throws InterruptedException.
            lock.notifyAll();
            executor.shutdownNow();
        }
        for (int handle : failedHandles) {
            connector.disconnect(handle);
        }
    }

    public final void enqueue(Attempt attempt) {
        boolean cancelled;
        synchronized (lock) {
            cancelled = closed;
            if (!cancelled) {
                attempts.addLast(attempt);
                lock.notifyAll();
            }
        }
        // An attempt arriving after close is not queued; if it connected, its handle is
        // disconnected here so it is not left open.
        if (cancelled && !attempt.finished && attempt.handle >= 0 && attempt.handle != winner) {
            connector.disconnect(attempt.handle);
        }
    }

    public final void startAttempt(int preferred) {
        executor.execute(() -> {
            // If connect throws, the finally still reports an attempt carrying firstId, so the
            // consumer's outstanding count stays balanced.
            int handle = firstId;
            try {
                handle = connector.connect(preferred);
            } finally {
                enqueue(new Attempt(false, handle));
            }
        });
    }

    /**
     * Runs the task in the background while connection attempts race; once the task has
     * finished and all attempts failed, retries up to three attempts in total.
     */
    public int awaitConnection() throws InterruptedException {
        synchronized (lock) {
            if (closed) throw new InterruptedException("connection cancelled");
            executor.execute(() -> {
                try {
                    task.run();
                } finally {
                    enqueue(new Attempt(true, firstId));
                }
            });
            startAttempt(1);
        }

        // outstanding counts dispatched attempts not yet reported; dispatchCount counts attempts
        // started, capped at 3 by the retry check.
        int outstanding = 1;
        int dispatchCount = 1;
        int finalHandle = firstId;
        boolean backgroundFinished = false;
        while (true) {
            synchronized (lock) {
                while (!closed && attempts.isEmpty()) {
                    lock.wait();
                }
                if (closed) throw new InterruptedException("connection cancelled");

                Attempt attempt = attempts.removeFirst();
                if (attempt.finished) {
                    backgroundFinished = true;
                } else {
                    outstanding--;
                    finalHandle = attempt.handle;
                    if (attempt.handle >= 0) {
                        winner = attempt.handle;
                        return attempt.handle;
                    }
                }

                // The task finishing starts attempt 2 at once, even while attempt 1 is still
                // pending; continue skips the retry check for this round.
                if (backgroundFinished && dispatchCount == 1) {
                    dispatchCount++;
                    startAttempt(dispatchCount);
                    outstanding++;
                    continue;
                }
                // Example: both attempts return -1 after the task ended, leaving outstanding 0 and
                // dispatchCount 2, so if shouldRetry(-1) is true attempt 3 starts; when it fails,
                // dispatchCount 3 ends the loop with its handle.
                if (backgroundFinished && outstanding == 0) {
                    if (dispatchCount >= 3 || !connector.shouldRetry(finalHandle)) {
                        return finalHandle;
                    }
                    dispatchCount++;
                    startAttempt(dispatchCount);
                    outstanding++;
                }
            }
        }
    }

    public interface Connector {
        int connect(int connectType);

        boolean shouldRetry(int result);

        void disconnect(int handle);
    }

    /**
     * Queue record: finished=true marks the end of the background task and its handle is never
     * read, while false carries a connect result.
     */
    public static final class Attempt {
        public final boolean finished;
        public final int handle;

        public Attempt(boolean finished, int handle) {
            this.finished = finished;
            this.handle = handle;
        }
    }
}
