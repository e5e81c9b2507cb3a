package com.ixdevex.icam.data.deviceconfig.aov;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAovCaptureIntervalConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAutoToLowPowerConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkEventFiringIntervalConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes per-device settings in get/set pairs; each is a Kotlin suspend function whose
 * value comes back through $completion wrapped in Result.
 */
public interface DeviceAovRepository {

    @Nullable
    Object getVehicleDetectConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkVehicleDetectConfig>> $completion);
    @Nullable
    Object setVehicleDetectConfig(@NotNull String deviceId, @NotNull NetworkVehicleDetectConfig config, @NotNull Continuation<? super Result<?>> $completion);

    @Nullable
    Object getEventFiringIntervalConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkEventFiringIntervalConfig>> $completion);
    /**
     * Unlike the vehicle-detect and low-power setters, this takes a bare int rather than a config
     * object, with the unit in seconds per the parameter name.
     */
    @Nullable
    Object setEventFiringIntervalConfig(@NotNull String deviceId, int seconds, @NotNull Continuation<? super Result<?>> $completion);

    @Nullable
    Object getAutoToLowPowerConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkAutoToLowPowerConfig>> $completion);
    @Nullable
    Object setAutoToLowPowerConfig(@NotNull String deviceId, @NotNull NetworkAutoToLowPowerConfig config, @NotNull Continuation<? super Result<?>> $completion);

    @Nullable
    Object getCaptureIntervalConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkAovCaptureIntervalConfig>> $completion);
    /**
     * Takes minutes, not seconds as setEventFiringIntervalConfig does, so a two-minute interval is
     * passed as 2 rather than 120.
     */
    @Nullable
    Object setCaptureIntervalConfig(@NotNull String deviceId, int minutes, @NotNull Continuation<? super Result<?>> $completion);
}
