/*
 * Callbacks reporting a channel's video size, a new texture-view mode, and SD-card storage state
 * changes.
 */
package com.tg.app.sdk;

import com.brirolin.core.universal.instructions.StorageInstruction;

import org.jetbrains.annotations.NotNull;

public interface DeviceInfoListener {
    void videoSizeChanged(int channel, int width, int height);

    void updateTextureView(int newMode);

    void updateSdkState(@NotNull StorageInstruction.SdCardState stat);
}
