/*
 * Controls a video capture source: set a nullable listener, start capture with a configuration,
 * and stop it.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoStreamCapture {
    void setVideoCaptureListener(@Nullable VideoCaptureListener listener);

    void startCapture(@NotNull VideoCaptureConfigure config);

    void stopCapture();
}
