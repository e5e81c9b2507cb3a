/*
 * Callback that reports whether a rewarded video earned its reward, with an optional task id.
 */
package com.tg.app.helper;

import org.jetbrains.annotations.Nullable;

public interface RewardVideoAdCallback {
    void onResult(boolean rewarded, @Nullable String taskId);
}
