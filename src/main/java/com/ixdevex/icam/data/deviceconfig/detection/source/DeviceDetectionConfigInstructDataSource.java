/*
 * Lower-level contract that reads and writes detection, screen attribute and PIR settings for a
 * device. It uses the network model types rather than the repository's domain types. Each method
 * has the compiled suspend shape: a trailing Continuation and an Object return.
 */
package com.ixdevex.icam.data.deviceconfig.detection.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkDetectionConfig;
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkPirConfig;
import com.ixdevex.icam.data.deviceconfig.detection.model.NetworkScreenAttrConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceDetectionConfigInstructDataSource {
   Object getDetectionConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkDetectionConfig>> continuation);

   Object setDetectionConfig(@NotNull String deviceId, @NotNull NetworkDetectionConfig config, @NotNull Continuation<? super Result<?>> continuation);

   /**
    * Screen attributes use NetworkScreenAttrConfig here just as the repository does, so that path
    * needs no model mapping, unlike detection and PIR.
    */
   Object getScreenAttrConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkScreenAttrConfig>> continuation);

   Object setScreenAttrConfig(@NotNull String deviceId, @NotNull NetworkScreenAttrConfig config, @NotNull Continuation<? super Result<?>> continuation);

   Object getPirConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkPirConfig>> continuation);

   Object setPirConfig(@NotNull String deviceId, @NotNull NetworkPirConfig config, @NotNull Continuation<? super Result<?>> continuation);
}
