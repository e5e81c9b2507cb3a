/*
 * Contract for a step that takes a captured image and returns a non-null captured image.
 */
package com.brirolin.ai.iot.core.media.capture.video.processor;

import com.brirolin.ai.iot.core.media.capture.video.CapturedImage;

import org.jetbrains.annotations.NotNull;

public interface ImageProcessor {
    @NotNull
    CapturedImage process(@NotNull CapturedImage image);
}
