/*
 * Instruct-level contract mirroring the repository's four video-record operations. Mode and
 * resolution use InstructVideoRecordModeAndResolution instead of the repository's model.
 */
package com.ixdevex.icam.data.devicerecording.config.source.instruct;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicerecording.config.model.InstructVideoRecordModeAndResolution;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface VideoRecordConfigInstructDataSource {
    /**
     * Suspend read whose Result holds the instruct-level mode-and-resolution model.
     */
    Object getVideoRecordModeAndResolution(@NotNull String str, @NotNull Continuation<? super Result<InstructVideoRecordModeAndResolution>> continuation);

    /**
     * Same shape as the repository method: a boxed Integer inside Result.
     */
    Object getVideoRecordSingleMaxDuration(@NotNull String str, @NotNull Continuation<? super Result<Integer>> continuation);

    /**
     * Takes the instruct model, so a caller holding the repository model must supply an
     * InstructVideoRecordModeAndResolution here.
     */
    Object updateVideoRecordModeAndResolution(@NotNull String str, @NotNull InstructVideoRecordModeAndResolution instructVideoRecordModeAndResolution, @NotNull Continuation<? super Result<?>> continuation);

    /**
     * Result<?> signals only success or failure of the duration update.
     */
    Object updateVideoRecordSingleMaxDuration(@NotNull String str, int i, @NotNull Continuation<? super Result<?>> continuation);
}
