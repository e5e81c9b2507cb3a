/*
 * Contract for a step that maps one frame of short samples to another, non-null frame.
 */
package com.brirolin.ai.iot.core.media.capture.audio;

import org.jetbrains.annotations.NotNull;

public interface AudioProcessor {
    @NotNull
    short[] process(@NotNull short[] frameData);
}
