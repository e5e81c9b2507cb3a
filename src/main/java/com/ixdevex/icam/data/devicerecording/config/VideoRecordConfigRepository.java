/*
 * Repository contract for reading and updating a device's video-record mode and resolution and its
 * single-recording maximum duration. Every method is a Kotlin suspend function seen from Java: the
 * result comes back either as the return value or later through the continuation.
 */
package com.ixdevex.icam.data.devicerecording.config;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicerecording.config.model.VideoRecordModeAndResolution;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoRecordConfigRepository {
    /**
     * Resolves to the VideoRecordModeAndResolution model wrapped in Result.
     */
    Object getVideoRecordModeAndResolution(@NotNull String str, @NotNull Continuation<? super Result<VideoRecordModeAndResolution>> continuation);

    /**
     * The duration arrives boxed as Integer inside Result.
     */
    Object getVideoRecordSingleMaxDuration(@NotNull String str, @NotNull Continuation<? super Result<Integer>> continuation);

    /**
     * Result<?> leaves the payload type open, so callers can rely only on whether it succeeded or
     * failed.
     */
    Object updateVideoRecordModeAndResolution(@NotNull String str, @NotNull VideoRecordModeAndResolution videoRecordModeAndResolution, @NotNull Continuation<? super Result<?>> continuation);

    /**
     * Takes the new duration as the plain int i, which is boxed on the read side.
     */
    Object updateVideoRecordSingleMaxDuration(@NotNull String str, int i, @NotNull Continuation<? super Result<?>> continuation);
}
