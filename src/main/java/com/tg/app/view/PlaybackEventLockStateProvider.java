/*
 * Lets playback views ask whether an event, possibly null, is locked.
 */
package com.tg.app.view;

import androidx.annotation.Nullable;

import com.tg.data.http.entity.EventMessageBean;

public interface PlaybackEventLockStateProvider {
    boolean isEventLocked(@Nullable EventMessageBean eventMessageBean);
}
