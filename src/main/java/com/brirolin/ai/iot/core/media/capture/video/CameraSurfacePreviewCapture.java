/*
 * Lets a capture expose camera-surface preview details, or null when it has none.
 */
package com.brirolin.ai.iot.core.media.capture.video;

import org.jetbrains.annotations.Nullable;

public interface CameraSurfacePreviewCapture {
    @Nullable
    CameraSurfacePreviewInfo cameraSurfacePreviewInfo();
}
