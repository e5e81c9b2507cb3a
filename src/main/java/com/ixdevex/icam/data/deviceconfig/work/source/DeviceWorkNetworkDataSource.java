/*
 * Suspend-style contract for fetching and storing a device's work-mode configuration in its
 * NetworkWorkModeConfig form, with each call keyed by device id.
 */
package com.ixdevex.icam.data.deviceconfig.work.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.work.model.NetworkWorkModeConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceWorkNetworkDataSource {
   Object getWorkModeConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkWorkModeConfig>> aContinuation);

   /**
    * The write result carries only success or failure, since its type argument is left open.
    */
   Object setWorkModeConfig(@NotNull String deviceId, @NotNull NetworkWorkModeConfig config, @NotNull Continuation<? super Result<?>> aContinuation);
}
