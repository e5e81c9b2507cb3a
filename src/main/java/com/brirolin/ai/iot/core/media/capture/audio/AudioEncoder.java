/*
 * Contract for turning a frame of short samples, with a size, into a non-null byte array.
 */
package com.brirolin.ai.iot.core.media.capture.audio;

import org.jetbrains.annotations.NotNull;

public interface AudioEncoder {
    @NotNull
    byte[] process(@NotNull short[] frameData, int size);
}
