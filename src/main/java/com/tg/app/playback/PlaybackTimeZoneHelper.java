/*
 * Converts between a playback wall-clock date-time and absolute epoch milliseconds in a chosen
 * time zone. buildPlaybackTimeMs formats a date plus second-of-day as yyyy-MM-dd HH:mm:ss and
 * passes it to parseLocalDateTimeMs. That method parses it with a fresh, non-lenient
 * SimpleDateFormat, and both methods use 0 as the failure value.
 */
package com.tg.app.playback;

import androidx.annotation.Nullable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 云回放挂钟时间与绝对毫秒时间戳之间的转换。
 */
public final class PlaybackTimeZoneHelper {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将事件日期与当天秒数转换为绝对毫秒时间戳。
     *
     * @param playDateText 播放页事件日期
     * @param secondOfDay  当天秒数，范围 [0, 86400)
     * @param timeZone     当前播放时间锚定使用的时区
     * @return 绝对毫秒时间戳；参数非法时返回 0
     */
    public static long buildPlaybackTimeMs(@Nullable String playDateText,
                                           int secondOfDay,
                                           @Nullable TimeZone timeZone) {
        if (playDateText == null || playDateText.isEmpty() || secondOfDay < 0 || secondOfDay >= 86400) {
            return 0L;
        }
        // Splits the second-of-day into hours, minutes and seconds. For example, 3661 becomes
        // 01:01:01; the range check above keeps the hour at 23 or below.
        String formatted = String.format(
                Locale.US,
                "%s %02d:%02d:%02d",
                playDateText,
                secondOfDay / 3600,
                (secondOfDay % 3600) / 60,
                secondOfDay % 60);
        return parseLocalDateTimeMs(formatted, timeZone);
    }

    /**
     * 将云回放挂钟时间解析为绝对毫秒时间戳。
     *
     * @param localDateTimeText 云回放挂钟时间，格式为 yyyy-MM-dd HH:mm:ss
     * @param timeZone          当前播放时间锚定使用的时区
     * @return 绝对毫秒时间戳；解析失败返回 0
     */
    public static long parseLocalDateTimeMs(@Nullable String localDateTimeText,
                                            @Nullable TimeZone timeZone) {
        if (localDateTimeText == null || localDateTimeText.isEmpty()) {
            return 0L;
        }

        DateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US);
        // Non-lenient parsing rejects out-of-range fields such as a month of 13 instead of rolling
        // them over.
        format.setLenient(false);
        // A null zone falls back to the device default zone.
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        try {
            return format.parse(localDateTimeText).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0L;
        }
    }
}
