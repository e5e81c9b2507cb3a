/*
 * Declares a suspend-style read and write pair for an account's DeviceSimConfig, each producing
 * either its value or the coroutine suspension marker and completing its Continuation with a
 * Result.
 */
package com.ixdevex.icam.data.deviceconfig.sim;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.sim.model.DeviceSimConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceSimRepository {

    Object getSimConfig(@NotNull String accountId, @NotNull Continuation<? super Result<DeviceSimConfig>> $completion);

    Object setSimConfig(@NotNull String accountId, @NotNull DeviceSimConfig config, @NotNull Continuation<? super Result<?>> $completion);

}
