/*
 * Tracks which events have been unlocked in the current reward playback session. Each event is
 * stored as a string key built from the device id and several event fields. A null event yields no
 * key, so it is never reported as unlocked and cannot be unlocked.
 */
package com.tg.app.playback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tg.data.http.entity.EventMessageBean;

import java.util.HashSet;
import java.util.Set;

/**
 * 云资源看视频当前回放会话的事件解锁状态。
 */
public final class CloudRewardEventUnlockSession {

    /**
     * Keys from buildEventKey. Events whose key fields all match share one unlock.
     */
    public final Set<String> unlockedEventKeys = new HashSet<>();

    @Nullable
    public static String buildEventKey(@Nullable String deviceId, @Nullable EventMessageBean event) {
        if (event == null) {
            return null;
        }
        // Joins eight parts with "|". Null strings become empty, so a null uuid and an empty uuid
        // produce the same key.
        return nullToEmpty(deviceId)
                + "|" + nullToEmpty(event.getUuid())
                + "|" + event.getDevice_id()
                + "|" + event.getId()
                + "|" + nullToEmpty(event.getStart_time())
                + "|" + nullToEmpty(event.getEnd_time())
                + "|" + nullToEmpty(event.getTag())
                + "|" + nullToEmpty(event.getOssid());
    }

    @NonNull
    public static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    public boolean isUnlocked(@Nullable String deviceId, @Nullable EventMessageBean event) {
        String key = buildEventKey(deviceId, event);
        return key != null && unlockedEventKeys.contains(key);
    }

    public boolean unlock(@Nullable String deviceId, @Nullable EventMessageBean event) {
        String key = buildEventKey(deviceId, event);
        // Set.add returns false for a key already present, so this returns true only the first
        // time an event is unlocked.
        return key != null && unlockedEventKeys.add(key);
    }
}
