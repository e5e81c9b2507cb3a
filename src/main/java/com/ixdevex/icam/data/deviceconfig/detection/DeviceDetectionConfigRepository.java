/*
 * Contract for reading and writing three kinds of per-device settings: detection, screen
 * attributes and PIR. Each method takes a device id and ends with a Continuation, and it returns
 * Object. This follows the Java shape of a Kotlin suspend function, where the returned value is
 * either the result or the coroutine suspension marker.
 */
package com.ixdevex.icam.data.deviceconfig.detection;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.detection.model.DetectConfig;
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkScreenAttrConfig;
import com.ixdevex.icam.data.deviceconfig.detection.model.PirConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceDetectionConfigRepository {
   Object getDetectionConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<DetectConfig>> continuation);

   /**
    * Setters return a wildcard Result, so a caller gets no typed payload back from a write.
    */
   Object setDetectionConfig(@NotNull String deviceId, @NotNull DetectConfig config, @NotNull Continuation<? super Result<?>> continuation);

   Object getScreenAttrConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkScreenAttrConfig>> continuation);

   Object setScreenAttrConfig(@NotNull String deviceId, @NotNull NetworkScreenAttrConfig config, @NotNull Continuation<? super Result<?>> continuation);

   Object getPirConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<PirConfig>> continuation);

   Object setPirConfig(@NotNull String deviceId, @NotNull PirConfig config, @NotNull Continuation<? super Result<?>> continuation);
}
