/*
 * Network-side contract whose bind call takes the same three strings and yields the same Result
 * type as DeviceBindRepository, so results can pass through unchanged; it is also a suspend
 * function returning the value or the suspension marker.
 */
package com.ixdevex.icam.data.devicemanage.bind.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.devicemanage.bind.model.DeviceBindResult;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeviceBindNetWorkDataSource {

    Object bindDevice(@NotNull String uid,
                                @NotNull String deviceId,
                                @NotNull String code,
                                @NotNull Continuation<? super Result<DeviceBindResult>> continuation);

}
