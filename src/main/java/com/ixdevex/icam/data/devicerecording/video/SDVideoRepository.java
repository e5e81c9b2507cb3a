/*
 * Contract for a suspending fetch, wrapped in Result, of the days on which the device identified
 * by did has SD-card recordings, with the isSupportCharging flag passed through.
 */
package com.ixdevex.icam.data.devicerecording.video;

import com.ixdevex.icam.data.common.model.device.YearDay;
import com.ixdevex.icam.data.common.result.Result;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SDVideoRepository {
    Object getSDVideoRecorded(
            @NotNull String did,
            boolean isSupportCharging,
            @NotNull Continuation<? super Result<? extends List<YearDay>>> continuation
    );
}
