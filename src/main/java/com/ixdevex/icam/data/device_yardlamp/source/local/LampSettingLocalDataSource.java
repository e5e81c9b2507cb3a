/*
 * Declares the suspend-style contract for reading a device's lamp detection setting and updating
 * its detection flag locally, where each method returns Object and delivers its result through the
 * trailing Continuation.
 */
package com.ixdevex.icam.data.device_yardlamp.source.local;

import com.ixdevex.icam.data.device_yardlamp.model.LampDetectSetting;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contract for local data access functionality.
 * */
public interface LampSettingLocalDataSource {

    Object getLampDetectorSetting(@NotNull String deviceId, @NotNull Continuation<? super LampDetectSetting> $completion);

    Object updateLampDetectorStatus(@NotNull String deviceId, int isDetect, @NotNull Continuation<? super Unit> $completion);

}
