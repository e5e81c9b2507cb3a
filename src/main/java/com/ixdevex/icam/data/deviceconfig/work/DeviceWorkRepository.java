/*
 * Suspend-style contract for reading and writing a device's work-mode configuration as
 * WorkModeConfig. It takes the same shape as DeviceWorkNetworkDataSource, which uses
 * NetworkWorkModeConfig instead.
 */
package com.ixdevex.icam.data.deviceconfig.work;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceWorkRepository {
   Object getWorkModeConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<WorkModeConfig>> aContinuation);

   Object setWorkModeConfig(@NotNull String deviceId, @NotNull WorkModeConfig config, @NotNull Continuation<? super Result<?>> aContinuation);
}
