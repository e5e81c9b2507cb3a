/*
 * Lower-level contract behind the SD-video repository: a suspending call that returns the device's
 * recorded days as InstructYearDay entries, wrapped in Result, while the repository exposes them
 * as YearDay.
 */
package com.ixdevex.icam.data.devicerecording.video.source.instruct;

import com.ixdevex.icam.data.common.model.device.InstructYearDay;
import com.ixdevex.icam.data.common.result.Result;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SDVideoInstructDataSource {
    Object getSDVideoRecorded(
            @NotNull String did,
            boolean isSupportCharging,
            @NotNull Continuation<? super Result<? extends List<InstructYearDay>>> continuation
    );
}
