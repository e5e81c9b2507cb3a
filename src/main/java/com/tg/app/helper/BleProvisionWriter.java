/*
 * Sends a byte payload as a sequence of 20-byte chunks, waiting for each chunk's response before
 * posting the next one after a 50 ms delay. Each chunk write pairs a timeout task with a response
 * callback. Both are checked against the generation counter and the acknowledged-byte offset, so
 * only callbacks for the current chunk of the current transfer act. reset bumps the generation,
 * which invalidates every outstanding task and callback at once. The Transport performs the
 * writes, the Scheduler runs delays, timeouts and re-posted responses, and the Listener receives
 * the logs and the final outcome.
 */
package com.tg.app.helper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Chunked BLE payload write. Serializes writes (one outstanding chunk at a
 * time) and tears down its per-transfer state on success / failure /
 * cancellation.
 *
 *   - Every chunk write registers a timeout, and responses that belong to a
 *     stale attempt are ignored.
 *   - Result handling: success → {@link Listener#onComplete}; failure →
 *     {@link Listener#onFailure}.
 */
public final class BleProvisionWriter {

    public static final int CHUNK_BYTES = 20;
    public static final long CHUNK_DELAY_MS = 50L;
    public static final long CHUNK_TIMEOUT_MS = 10_000L;
    /**
     * Shared by all instances; the ids only label log lines.
     */
    public static final AtomicLong transferCounter = new AtomicLong();

    public interface Listener {
        void onComplete();
        void onFailure();
        void log(String message);
    }

    public interface Transport {
        void write(byte[] chunk, Response response);
    }

    public interface Response {
        void onResponse(int code);
    }

    public interface Scheduler {
        void postDelayed(Runnable task, long delayMs);
        void remove(Runnable task);
    }

    public final Transport transport;
    public final Scheduler scheduler;
    public final Listener listener;
    public final int successCode;

    public byte[] payload;
    public boolean writing;
    public long transferId;
    public long startNanos;
    /**
     * Offset of the next chunk to write; also part of the staleness check.
     */
    public int acknowledgedBytes;
    /**
     * Incremented by every reset, which invalidates tasks and callbacks captured with older
     * values.
     */
    public int generation;
    /**
     * Either the current chunk's timeout or the delayed next-chunk task; removed on response or
     * reset.
     */
    public Runnable pendingTask;

    /**
     * @param successCode the write response code that signals a successful
     *     chunk write.
     */
    public BleProvisionWriter(
            Scheduler scheduler, Transport transport, Listener listener, int successCode) {
        this.scheduler = scheduler;
        this.transport = transport;
        this.listener = listener;
        this.successCode = successCode;
    }

    /** Stop any in-flight write; safe to call when idle. */
    public void cancel() {
        if (writing) {
            logTransfer("canceled, acknowledgedBytes = " + acknowledgedBytes
                    + "/" + payload.length + ", elapsedMs = " + elapsedMs(startNanos));
        }
        reset();
    }

    /** Start writing {@code data} in {@code CHUNK_BYTES}-byte chunks. */
    public void start(byte[] data) {
        // Any earlier transfer is reset first; the transfer id increments even for an empty
        // payload.
        cancel();
        transferId = transferCounter.incrementAndGet();
        startNanos = System.nanoTime();
        if (data == null || data.length == 0) {
            logTransfer("empty payload, stop write");
            listener.onFailure();
            return;
        }
        // The copy keeps later changes to the caller's array out of this transfer.
        payload = data.clone();
        acknowledgedBytes = 0;
        writing = true;
        logTransfer("start paced write, bytes = " + payload.length
                + ", chunkBytes = " + CHUNK_BYTES
                + ", delayMs = " + CHUNK_DELAY_MS
                + ", timeoutMs = " + CHUNK_TIMEOUT_MS);
        writeChunk(generation);
    }

    public final void writeChunk(int expectedGeneration) {
        // Drops a delayed next-chunk task that belongs to a reset transfer.
        if (!writing || generation != expectedGeneration) return;
        int offset = acknowledgedBytes;
        long submitNanos = System.nanoTime();
        long currentTransferId = transferId;
        // The last chunk may be short: 45 bytes go as 0-20, 20-40 and 40-45, labelled 1/3 to 3/3.
        int end = Math.min(offset + CHUNK_BYTES, payload.length);
        String label = "chunk = " + ((offset / CHUNK_BYTES) + 1)
                + "/" + ((payload.length + CHUNK_BYTES - 1) / CHUNK_BYTES);
        Runnable timeout = () -> onChunkTimeout(expectedGeneration, offset, label, submitNanos);
        pendingTask = timeout;
        scheduler.postDelayed(timeout, CHUNK_TIMEOUT_MS);
        logTransfer(label + ", submit, offset = " + offset
                + ", bytes = " + (end - offset));
        try {
            transport.write(
                    Arrays.copyOfRange(payload, offset, end),
                    code -> deliverResponse(expectedGeneration, offset, currentTransferId,
                            label, submitNanos, end, code));
        } catch (RuntimeException ex) {
            // Only a synchronous throw from write lands here; a stale attempt is left alone.
            if (isCurrentAttempt(expectedGeneration, offset)) {
                fail(label + ", submit failed: " + ex.getClass().getSimpleName());
            }
        }
    }

    public final void onChunkTimeout(int expectedGeneration, int offset,
            String label, long submitNanos) {
        if (!isCurrentAttempt(expectedGeneration, offset)) return;
        fail(label + ", timeout, elapsedMs = " + elapsedMs(submitNanos) + ", stop write");
    }

    public final void deliverResponse(int expectedGeneration, int offset,
            long currentTransferId, String label, long submitNanos, int end, int responseCode) {
        // Responses are re-posted with zero delay, so handling runs through the scheduler rather
        // than inside the transport callback.
        scheduler.postDelayed(() -> handleResponse(
                expectedGeneration, offset, currentTransferId, label,
                responseCode, submitNanos, end), 0L);
    }

    public final void handleResponse(int expectedGeneration, int offset, long currentTransferId,
            String label, int responseCode, long submitNanos, int end) {
        // A repeat response for an acknowledged chunk fails here because acknowledgedBytes has
        // moved past its offset.
        if (!isCurrentAttempt(expectedGeneration, offset)) {
            listener.log("transfer = " + currentTransferId + ", " + label
                    + ", ignored stale/duplicate response, code = " + responseCode);
            return;
        }
        scheduler.remove(pendingTask);
        pendingTask = null;
        logTransfer(label + ", response code = " + responseCode
                + ", elapsedMs = " + elapsedMs(submitNanos));
        if (responseCode != successCode) {
            fail(label + ", write failed, stop write");
            return;
        }
        // Advancing the offset makes any later callback for this chunk stale.
        acknowledgedBytes = end;
        if (acknowledgedBytes == payload.length) {
            // Read before reset clears payload.
            int completedBytes = payload.length;
            reset();
            logTransfer("all chunks written, bytes = " + completedBytes
                    + ", elapsedMs = " + elapsedMs(startNanos)
                    + ", awaiting cloud confirmation");
            // Called after reset, so a start made from inside onComplete is not undone.
            listener.onComplete();
            return;
        }
        logTransfer(label + ", next chunk scheduled, delayMs = " + CHUNK_DELAY_MS);
        // Reuses this generation; a reset before the delay elapses makes writeChunk ignore the
        // task.
        Runnable next = () -> writeChunk(expectedGeneration);
        pendingTask = next;
        scheduler.postDelayed(next, CHUNK_DELAY_MS);
    }

    public final boolean isCurrentAttempt(int expectedGeneration, int offset) {
        return writing && generation == expectedGeneration && acknowledgedBytes == offset;
    }

    public final void fail(String message) {
        // Reached only while writing, so payload is non-null here.
        logTransfer(message + ", acknowledgedBytes = " + acknowledgedBytes
                + "/" + payload.length + ", totalElapsedMs = " + elapsedMs(startNanos));
        reset();
        // State is reset before the listener runs, as on completion.
        listener.onFailure();
    }

    public final void reset() {
        generation++;
        writing = false;
        payload = null;
        if (pendingTask != null) scheduler.remove(pendingTask);
        pendingTask = null;
    }

    public final void logTransfer(String message) {
        listener.log("transfer = " + transferId + ", " + message);
    }

    public static long elapsedMs(long startNanos) {
        return (System.nanoTime() - startNanos) / 1_000_000L;
    }
}
