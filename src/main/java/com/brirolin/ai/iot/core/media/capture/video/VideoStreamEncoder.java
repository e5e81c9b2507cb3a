/*
 * Encoder contract: report its codec type, take an observer and settings to start, accept raw
 * frame bytes through enqueue, which may throw InterruptedException, and stop.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.NotNull;

public interface VideoStreamEncoder {
    @NotNull
    CodecType codecType();

    void enqueue(@NotNull byte[] data) throws InterruptedException;

    void setVideoEncodeObserver(@NotNull VideoEncodeObserver observer);

    void startEncode(@NotNull VideoEncodeSettings settings);

    void stopEncode();
}
