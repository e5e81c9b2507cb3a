/*
 * Declares suspend-style queries for reader-companion data: last call time for a door type,
 * duration history, event counts and learn durations, each completing its Continuation with a
 * Result.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.CountData;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LastCallTime;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearnDuration;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.LearningInfo;

import java.util.List;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReadCompanionNetWorkRepository {

    Object getDoorTypeLastCallTime(@NotNull String accountId, @NotNull String doorType, @NotNull Continuation<? super Result<LastCallTime>> $completion);

    Object getDurationHistory(@NotNull String accountId, @NotNull String mac, @NotNull Continuation<? super Result<LearningInfo>> $completion);

    Object getEventCount(@NotNull String accountId, @NotNull String mac, @NotNull Continuation<? super Result<CountData>> $completion);

    /**
     * Unlike the other queries, this one is keyed by a token rather than an accountId, and it
     * yields a list of LearnDuration entries instead of a single model.
     */
    Object getLearnDuration(@NotNull String token, @NotNull String mac, @NotNull Continuation<? super Result<? extends List<LearnDuration>>> $completion);

}
