package com.tg.data.media;

import com.tg.data.http.entity.AVFrames;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Follows whether cloud recording files play on from one another. A file continues the previous
 * one when it starts within GAP_TOLERANCE_MS of where the previous one's frames ended.
 */
public class CloudPlaybackSegmentContinuity {
    public static final long GAP_TOLERANCE_MS = 1500L;
    private static final int FRAME_HEADER_SIZE = 16;

    private long lastEndUtcMs = -1L;
    private String lastDecision = "none";

    /**
     * The length of the whole frame records (16-byte header with a big-endian payload length at
     * offset 4, then the payload) at the start of a file, up to the zero padding or the end; -1
     * when a record runs past the end of the data.
     */
    public static int validatedLength(byte[] data) {
        if (data == null) {
            return -1;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int i = 0;
        while (i + FRAME_HEADER_SIZE <= data.length) {
            boolean padding = true;
            for (int j = i; j < i + FRAME_HEADER_SIZE; j++) {
                if (data[j] != 0) {
                    padding = false;
                    break;
                }
            }
            if (padding) {
                return i;
            }
            int length = buffer.getInt(i + 4);
            if (length < 0 || (long) i + FRAME_HEADER_SIZE + length > data.length) {
                return -1;
            }
            i += FRAME_HEADER_SIZE + length;
        }
        return i;
    }

    /**
     * Takes the frames of the next file, which starts at fileStartMs (UTC), and tells whether it
     * plays on from the previous file.
     */
    public synchronized boolean prepare(long fileStartMs, List<AVFrames> frames) {
        long first = -1L;
        long last = -1L;
        if (frames != null) {
            for (AVFrames frame : frames) {
                if (frame == null) {
                    continue;
                }
                if (first < 0) {
                    first = frame.getTimestamp();
                }
                last = frame.getTimestamp();
            }
        }
        boolean continuous;
        if (lastEndUtcMs < 0) {
            continuous = false;
            lastDecision = "first";
        } else {
            long gap = fileStartMs - lastEndUtcMs;
            continuous = Math.abs(gap) <= GAP_TOLERANCE_MS;
            lastDecision = (continuous ? "continuous" : "gap") + "(" + gap + "ms)";
        }
        lastEndUtcMs = fileStartMs + (first >= 0 ? Math.max(0L, last - first) : 0L);
        return continuous;
    }

    public synchronized String lastDecision() {
        return lastDecision;
    }

    public synchronized void reset() {
        lastEndUtcMs = -1L;
        lastDecision = "none";
    }
}
