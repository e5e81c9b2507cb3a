/*
 * Suspend-style contract for a device's water readings and settings, each call keyed by device id.
 * Temperature, level status, quality threshold and quality status come back as WaterData. The two
 * monitoring switches are read as Boolean and written as a boolean flag. Writes return a Result
 * with an open type argument, which signals only success or failure.
 */
package com.ixdevex.icam.data.deviceconfig.water.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.water.model.WaterData;
import com.ixdevex.icam.data.deviceconfig.water.model.WaterMessage;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface WaterRepository {
   Object getWaterMessage(@NotNull String deviceId, @NotNull Continuation<? super Result<WaterMessage>> aContinuation);

   Object getWaterTemperature(@NotNull String deviceId, @NotNull Continuation<? super Result<WaterData>> aContinuation);

   Object getWaterLevelStatus(@NotNull String deviceId, @NotNull Continuation<? super Result<WaterData>> aContinuation);

   Object getWaterQualityThreshold(@NotNull String deviceId, @NotNull Continuation<? super Result<WaterData>> aContinuation);

   /**
    * The threshold is a plain int, and this interface enforces no range on it.
    */
   Object setWaterQualityThreshold(@NotNull String deviceId, int threshold, @NotNull Continuation<? super Result<?>> aContinuation);

   Object getWaterQualityStatus(@NotNull String deviceId, @NotNull Continuation<? super Result<WaterData>> aContinuation);

   /**
    * Read and write pairs for the same setting share a device id, so a caller can read the flag
    * back after setting it to confirm the change.
    */
   Object getWaterQualityMonitoring(@NotNull String deviceId, @NotNull Continuation<? super Result<Boolean>> aContinuation);

   Object setWaterQualityMonitoring(@NotNull String deviceId, boolean enabled, @NotNull Continuation<? super Result<?>> aContinuation);

   Object getWaterLevelMonitoring(@NotNull String deviceId, @NotNull Continuation<? super Result<Boolean>> aContinuation);

   Object setWaterLevelMonitoring(@NotNull String deviceId, boolean enabled, @NotNull Continuation<? super Result<?>> aContinuation);
}
