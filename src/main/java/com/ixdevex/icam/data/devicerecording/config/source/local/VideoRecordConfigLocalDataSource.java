/*
 * Synchronous local store for a video-record mode and resolution, keyed by a string.
 */
package com.ixdevex.icam.data.devicerecording.config.source.local;

import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordModeAndResolution;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoRecordConfigLocalDataSource {
    /**
     * May return null. Callers must handle the case where nothing is available for str.
     */
    @Nullable
    VideoRecordModeAndResolution getVideoRecordModeAndResolution(@NotNull String str);

    /**
     * Blocking write with no result. It accepts only a non-null model.
     */
    void updateVideoRecordModeAndResolution(@NotNull String str, @NotNull VideoRecordModeAndResolution videoRecordModeAndResolution);
}
