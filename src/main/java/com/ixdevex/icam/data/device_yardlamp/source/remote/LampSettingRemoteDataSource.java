/*
 * Declares the suspend-style contract for remote lamp settings. It covers reading and updating a
 * device's detection setting, and reading or writing its timing tasks. Every result arrives
 * wrapped in Response and is delivered through the trailing Continuation.
 */
package com.ixdevex.icam.data.device_yardlamp.source.remote;

import com.ixdevex.icam.core.remote.Response;
import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting;
import com.ixdevex.icam.data.device_yardlamp.model.LampTimingTask;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for remote data access functionality.
 */
public interface LampSettingRemoteDataSource {

    Object getLampDetectorSetting(@NotNull String deviceId, @NotNull Continuation<? super Response<LampDetectSetting>> $completion);

    Object updateLampDetectorStatus(@NotNull String deviceId, int isDetect, @NotNull Continuation<? super Response<?>> $completion);

    /**
     * Reads timing tasks one page at a time, with page and pageSize passed through to the
     * implementation unchanged.
     */
    Object getTimingTasks(@NotNull String deviceId, int page, int pageSize,
                          @NotNull Continuation<? super Response<List<LampTimingTask>>> $completion);

    Object updateTimingTasks(@NotNull String deviceId, @NotNull List<LampTimingTask> list, @NotNull Continuation<? super Response<?>> $completion);
    
}
