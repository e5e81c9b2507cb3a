/*
 * Chooses the reserved-second value applied before a cloud-playback seek. An override from
 * resolveSeekReservedSecondOverride comes first. Otherwise a negative offset derived from the seek
 * time is used when the seek time equals the resolver's actual play time and the source is not
 * tagged timelapse, and DEFAULT_SEEK_RESERVED_SECOND is used in every other case. The tag helpers
 * compare "timelapse" ignoring case.
 */
package com.tg.app.playback;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * 云回放 seek 前配置解析策略。
 */
public final class CloudPlaybackSeekConfigPolicy {

    public static final int DEFAULT_SEEK_RESERVED_SECOND = 5;

    /**
     * 显式 timelapse 事件的 seek reserved time，从 5s 延长到 15s。
     */
    public static final int EXTENDED_EXPLICIT_TIMELAPSE_SEEK_RESERVED_SECOND = 15;

    public static int resolveSeekReservedSecond(@Nullable Long seekTime,
                                                @Nullable Long actualPlayTimeForResolver,
                                                @Nullable String sourceTag,
                                                @Nullable List<String> files,
                                                @Nullable Integer extendedSeekReservedSecond) {
        // A non-null override short-circuits all other rules.
        if (extendedSeekReservedSecond != null) {
            return extendedSeekReservedSecond;
        }
        if (isSeekAlignedNonTimelapse(seekTime, actualPlayTimeForResolver, sourceTag, files)) {
            // seekTime is in milliseconds here. 123000 gives 123 % 5 = 3 and returns -3, while
            // 125000 gives 0 and returns -1, so the aligned path always yields a value from -1 to
            // -4.
            int second = (int) (seekTime / 1000 % 5);
            return second == 0 ? -1 : -second;
        }
        return DEFAULT_SEEK_RESERVED_SECOND;
    }

    @Nullable
    public static Integer resolveSeekReservedSecondOverride(boolean m3u8CloudPlayback,
                                                            boolean displaySecPrecision,
                                                            boolean singlePointSeek) {
        // M3U8 playback never gets the extended value, whatever the other flags say.
        if (m3u8CloudPlayback) {
            return null;
        }
        // Second-precision seeks that do not target a single point get 15; single-point seeks fall
        // back to the computed value.
        if (displaySecPrecision && !singlePointSeek) {
            return EXTENDED_EXPLICIT_TIMELAPSE_SEEK_RESERVED_SECOND;
        }
        return null;
    }

    public static boolean isTimelapseTag(@Nullable String tag) {
        return tag != null && CloudPlaybackEventTransitionPolicy.TIMELAPSE_TAG.equalsIgnoreCase(tag);
    }

    public static boolean isExplicitTimelapseWithFiles(@Nullable String currentEventTag,
                                                       @Nullable List<String> explicitTimelapseFiles) {
        return isTimelapseTag(currentEventTag)
                && explicitTimelapseFiles != null
                && !explicitTimelapseFiles.isEmpty();
    }

    public static boolean isSeekAlignedNonTimelapse(@Nullable Long seekTime,
                                                    @Nullable Long actualPlayTimeForResolver,
                                                    @Nullable String sourceTag,
                                                    @Nullable List<String> files) {
        // Both times must be present and equal; any tag equal to timelapse, in any case,
        // disqualifies the seek.
        return seekTime != null
                && actualPlayTimeForResolver != null
                && seekTime.equals(actualPlayTimeForResolver)
                && !isExplicitTimelapseWithFiles(sourceTag, files)
                && !isTimelapseTag(sourceTag);
    }
}
