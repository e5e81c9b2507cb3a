package com.brirolin.base.toolkit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date helpers of {@link com.tg.appcommon.android.DateUtil}, plus the forms that take a time
 * zone or show milliseconds.
 */
public class DateUtil extends com.tg.appcommon.android.DateUtil {

    private static String format(long timeMs, String pattern, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        return sdf.format(new Date(timeMs));
    }

    /** Epoch millis as "yyyy-MM-dd HH:mm:ss" in the given zone. */
    public static String getStrToTime(long timeMs, TimeZone timeZone) {
        return format(timeMs, "yyyy-MM-dd HH:mm:ss", timeZone);
    }

    /** Epoch millis as "yyyy-MM-dd HH:mm:ss.SSS". */
    public static String getStrToTimeWithMs(long timeMs) {
        return format(timeMs, "yyyy-MM-dd HH:mm:ss.SSS", null);
    }

    /** Epoch millis as "HH:mm". */
    public static String getMinStrToTime(long timeMs) {
        return format(timeMs, "HH:mm", null);
    }

    /** Epoch millis as "HH:mm:ss". */
    public static String getSecStrToTime(long timeMs) {
        return format(timeMs, "HH:mm:ss", null);
    }

    /** Today as "yyyy-MM-dd" in the given zone (e.g. the device's). */
    public static String getTodayDate(TimeZone timeZone) {
        return format(System.currentTimeMillis(), "yyyy-MM-dd", timeZone);
    }

    /** The current time in the given zone, in the given pattern. */
    public static String getTimeByZone(TimeZone timeZone, String pattern) {
        return format(System.currentTimeMillis(), pattern, timeZone);
    }

    /**
     * As getStartEndTime(start, end); with sameTimeIsNextDay, equal start and end times also mean
     * a whole day, ending on the next day ("+1").
     */
    public static List<String> getStartEndTime(String strStartTime, String strEndTime, boolean sameTimeIsNextDay) {
        List<String> timeList = getStartEndTime(strStartTime, strEndTime);
        if (sameTimeIsNextDay && timeList.size() == 2
                && getSecondDayHHMM(timeList.get(0)) == getSecondDayHHMM(timeList.get(1))) {
            timeList.add("+1");
        }
        return timeList;
    }
}
