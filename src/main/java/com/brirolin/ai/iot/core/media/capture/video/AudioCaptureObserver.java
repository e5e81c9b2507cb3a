/*
 * Callbacks an audio capture source uses to report start, stop, each captured frame, and errors
 * with a numeric code and message.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.NotNull;

public interface AudioCaptureObserver {
    void onCaptureError(int code, @NotNull String message);

    void onCaptureStarted();

    void onCaptureStopped();

    void onFrameCaptured(@NotNull AudioFrame frame);
}
