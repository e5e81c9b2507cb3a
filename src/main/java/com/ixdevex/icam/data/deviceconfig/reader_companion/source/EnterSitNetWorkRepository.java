/*
 * Declares suspend-style operations that read and change notification settings for an account and
 * device, each delivering its outcome wrapped in Result through the Continuation.
 */
package com.ixdevex.icam.data.deviceconfig.reader_companion.source;

import com.alibaba.fastjson.JSONObject;
import com.ixdevex.icam.data.common.result.Result;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface EnterSitNetWorkRepository {

    Object changeNotifySetting(@NotNull JSONObject notifySetting, @NotNull Continuation<? super Result<? extends ChangeNotifyBean>> $completion);

    /**
     * deviceId is a primitive long, so a null or absent id cannot be passed.
     */
    Object getNotifySetting(@NotNull String accountId, long deviceId, @NotNull Continuation<? super Result<? extends NotifyDataBean>> $completion);

}
