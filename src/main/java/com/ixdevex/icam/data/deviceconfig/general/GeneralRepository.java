/*
 * Suspend-style contract for per-device actions: fetching the last call event, reading and
 * toggling the laser setting, and sending a level through setTeasePetConfig.
 */
package com.ixdevex.icam.data.deviceconfig.general;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.general.model.NetworkLaserConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GeneralRepository {
   /**
    * The last call event comes back as an untyped Result, so callers must know its payload type
    * themselves.
    */
   Object getLastCallEvent(@NotNull String deviceId, @NotNull Continuation<? super Result<?>> continuation);

   Object getLaserConfig(@NotNull String deviceId, @NotNull Continuation<? super Result<NetworkLaserConfig>> continuation);

   Object setLaserConfig(@NotNull String deviceId, boolean enabled, @NotNull Continuation<? super Result<?>> continuation);

   Object setTeasePetConfig(@NotNull String deviceId, int level, @NotNull Continuation<? super Result<?>> continuation);
}
