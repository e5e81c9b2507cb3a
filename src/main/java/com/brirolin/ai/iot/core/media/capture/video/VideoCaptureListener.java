/*
 * Callbacks a video capture source uses for start, stop and errors, and for each captured image
 * with its rotation, where delivery may throw InterruptedException.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.NotNull;

public interface VideoCaptureListener {
    void onCaptureError(int code, @NotNull String message);

    void onCaptureStarted();

    void onCaptureStopped();

    void onImageCaptured(@NotNull CapturedImage image, int rotation) throws InterruptedException;
}
