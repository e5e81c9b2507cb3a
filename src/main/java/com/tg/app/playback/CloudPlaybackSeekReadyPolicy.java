/*
 * Boolean gates for second-precision seeking in cloud playback: when to prepare the data source,
 * when to dispatch the seek, and whether an asynchronous position response still matches the
 * latest command and session.
 */
package com.tg.app.playback;

/**
 * 判断秒级 seek 的准备与分发条件。
 */
public final class CloudPlaybackSeekReadyPolicy {

    public static boolean shouldPrepareDataSource(boolean launchedFromAlarm, boolean lockWait) {
        return launchedFromAlarm && !lockWait;
    }

    public static boolean shouldDispatchSeek(boolean displaySecPrecision,
                                             boolean streamRefreshed,
                                             boolean hasDevice) {
        return displaySecPrecision && streamRefreshed && hasDevice;
    }

    /**
     * Both token pairs must match. A response from an older command or from a previous session is
     * rejected even if the other pair agrees.
     */
    public static boolean isCurrentRequest(long positionRequestToken,
                                           long commandToken,
                                           long sessionToken,
                                           long requestedSessionToken) {
        return positionRequestToken == commandToken
                && sessionToken == requestedSessionToken;
    }
}
