/*
 * Receives capture results: errors as a code plus message, the first frame's size as an integer
 * pair, and each prepared video frame.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

public interface CaptureObserver {
    void onError(int code, @NotNull String message);

    void onInitialFramePrepared(@NotNull Pair<Integer, Integer> size);

    void onPrepared(@NotNull VideoFrame frame);
}
