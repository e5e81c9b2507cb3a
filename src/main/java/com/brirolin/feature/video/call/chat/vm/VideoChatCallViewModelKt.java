/*
 * Null-safe readers of CallState flags: each returns the state's own video or voice flag, and
 * false when the state is null, so callers need no null check.
 */
package com.brirolin.feature.video.call.chat.vm;

import org.jetbrains.annotations.Nullable;

/**
 * 封装VM中的状态引用异常，变为默认值
 */
public final class VideoChatCallViewModelKt {

    // 为null返回false
    public static final boolean isVideoStartedNullFalse(@Nullable CallState state) {
        if (state != null) {
            return state.isVideoStarted();
        }
        return false;
    }

    // 为Null返回false
    public static final boolean isVoiceStartedNullFalse(@Nullable CallState state) {
        if (state != null) {
            return state.isVoiceStarted();
        }
        return false;
    }
}
