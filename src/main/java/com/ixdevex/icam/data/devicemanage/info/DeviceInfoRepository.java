/*
 * Device status queries keyed by a device id string. Signal level, battery, SD card and card
 * provider are each fetched once through suspend functions that return a Result.
 * getDeviceSignalLevelFlow takes an interval in milliseconds instead of a Continuation, so calling
 * it does not suspend and it hands back a Flow of signal levels.
 */
package com.ixdevex.icam.data.devicemanage.info;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.info.model.BatteryStatusInfo;
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSDInfo;
import com.ixdevex.icam.data.devicemanage.info.model.DeviceSignalLevel;
import com.brirolin.core.sim.Operator;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.Flow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceInfoRepository {
    Object getDeviceSignalLevel(@NotNull String id, @NotNull Continuation<? super Result<DeviceSignalLevel>> continuation);

    Object getBatteryInfo(@NotNull String id, @NotNull Continuation<? super Result<BatteryStatusInfo>> continuation);

    Object getDeviceSDInfo(@NotNull String id, @NotNull Continuation<? super Result<DeviceSDInfo>> continuation);

    /**
     * The wildcard lets implementations return a Result holding any Operator subtype.
     */
    Object getCardProvider(@NotNull String id, @NotNull Continuation<? super Result<? extends Operator>> continuation);

    @NotNull Flow<DeviceSignalLevel> getDeviceSignalLevelFlow(@NotNull String id, long intervalMs);
}
