/*
 * Contract for reading and writing one device's SIM configuration by device id. Both methods are
 * Kotlin suspend functions seen from Java: they take a Continuation and return either the value or
 * the suspension marker.
 */
package com.ixdevex.icam.data.deviceconfig.sim.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceSimDataSource {
   Object getSimConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<DeviceSimConfig>> aContinuation);

   /**
    * Writes report only success or failure, since the Result type argument is left open.
    */
   Object setSimConfig(@NotNull String deviceId, @NotNull DeviceSimConfig config, @NotNull Continuation<? super Result<?>> aContinuation);
}
