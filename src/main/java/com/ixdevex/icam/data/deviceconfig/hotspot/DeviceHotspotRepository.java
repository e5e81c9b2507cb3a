/*
 * Suspend-style contract for reading and writing a device's hotspot settings as
 * DeviceHotspotConfig. The setter returns an untyped Result.
 */
package com.ixdevex.icam.data.deviceconfig.hotspot;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.hotspot.model.DeviceHotspotConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceHotspotRepository {
   Object getHotspotConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<DeviceHotspotConfig>> continuation);

   Object setHotspotConfig(@NotNull String deviceId, @NotNull DeviceHotspotConfig config, @NotNull Continuation<? super Result<?>> continuation);
}
