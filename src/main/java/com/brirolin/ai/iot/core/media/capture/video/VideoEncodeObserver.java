/*
 * Receives each prepared video frame from an encoder, or an error as a numeric code with a
 * message.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.NotNull;

public interface VideoEncodeObserver {
    void onEncodeError(int code, @NotNull String message);

    void onFramePrepared(@NotNull VideoFrame frame);
}
