package com.tg.raldavo;

import androidx.annotation.Nullable;

/**
 * The end of showing a reward video: whether the reward was earned, or why not.
 */
public interface RaldavoRewardCallback {
    void onResult(boolean success, @Nullable String errorMessage);
}
