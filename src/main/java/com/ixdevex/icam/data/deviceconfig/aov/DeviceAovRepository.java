/*
 * Declares the suspend-style contract for reading and writing four kinds of device configuration:
 * vehicle detection, event firing interval, automatic switch to low power, and capture interval.
 * Each kind has a getter that yields a Result of the matching network model and a setter that
 * yields an untyped Result. Each outcome is delivered through the trailing Continuation.
 */
package com.ixdevex.icam.data.deviceconfig.aov;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAovCaptureIntervalConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkAutoToLowPowerConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkEventFiringIntervalConfig;
import com.ixdevex.icam.data.deviceconfig.aov.model.NetworkVehicleDetectConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceAovRepository {

    Object getVehicleDetectConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkVehicleDetectConfig>> $completion);
    Object setVehicleDetectConfig(@NotNull String deviceId, @NotNull NetworkVehicleDetectConfig config, @NotNull Continuation<? super Result<?>> $completion);

    Object getEventFiringIntervalConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkEventFiringIntervalConfig>> $completion);
    /**
     * Unlike the setters that take a model object, this one takes the interval as a plain count of
     * seconds.
     */
    Object setEventFiringIntervalConfig(@NotNull String deviceId, int seconds, @NotNull Continuation<? super Result<?>> $completion);

    Object getAutoToLowPowerConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkAutoToLowPowerConfig>> $completion);
    Object setAutoToLowPowerConfig(@NotNull String deviceId, @NotNull NetworkAutoToLowPowerConfig config, @NotNull Continuation<? super Result<?>> $completion);

    Object getCaptureIntervalConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkAovCaptureIntervalConfig>> $completion);
    /**
     * The capture interval is passed in minutes, unlike the event firing interval, which is passed
     * in seconds.
     */
    Object setCaptureIntervalConfig(@NotNull String deviceId, int minutes, @NotNull Continuation<? super Result<?>> $completion);
}
