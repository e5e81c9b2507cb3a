/*
 * Declares a suspend-style get and set pair for an account's NetworkBadPostureConfig; both hand
 * back either a value or the coroutine suspension marker, and the Continuation later receives the
 * Result.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.source;

import com.ixdevex.icam.data.common.result.Result;
import com.ixdevex.icam.data.deviceconfig.reader_companion.model.NetworkBadPostureConfig;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ReaderCompanionDeviceRepository {

    Object getPostureDetectConfig(@NotNull String accountId, @NotNull Continuation<? super Result<NetworkBadPostureConfig>> $completion);

    Object setPostureDetectConfig(@NotNull String accountId, @NotNull NetworkBadPostureConfig config, @NotNull Continuation<? super Result<?>> $completion);

}
