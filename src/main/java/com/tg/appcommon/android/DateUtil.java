/*
 * Static helpers that convert between epoch timestamps, formatted date strings and seconds of the
 * day. Each call builds its own SimpleDateFormat or Calendar. Some use the device's default zone
 * and locale, and others take a TimeZone where null means the default. Parsing mostly goes through
 * string2Millis, which returns -1 on a parse failure instead of throwing, so Date-based callers
 * get the instant 1 ms before the epoch. Seconds-of-day values are hour*3600+minute*60+second.
 */
package com.tg.appcommon.android;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期格式化相关
 */
public class DateUtil {
    public final static String SPLIT_CHAR = "-";
    public final static int MAX_PART_FORMAT = 3; // 整个 format 分为几段（Y-M-d 是3）
    public final static int MAX_TIME_VALUE = 86400; // 一天的秒数

    public final static String formatYMd = "yyyy-MM-dd";
    public final static String formatHHMM = "HH:mm";
    public final static String formatYMdHms = "yyyy-MM-dd HH:mm:ss";
    public final static String formatYMdHms3s = "yyyy-MM-dd HH:mm:ss.SSS";
    public final static String formatHHMMSS = "HH:mm:ss";
    public final static String formatHms3s = "HH:mm:SSS";

    /**
     * Whole seconds since the epoch, truncated; for example, 12345 ms gives "12".
     */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
    //格式化月日
    public static String getFormatMd(String time) {
        // "a-b-c" gives "b-c"; any text that does not split into exactly three parts is returned
        // unchanged. Trailing empty parts are dropped by split, so "a-b-" has only two parts.
        String[] strings = time.split("-");
        if (strings.length == 3) {
            return strings[1] + "-" + strings[2];
        }
        return time;
    }

    public static String getSDFTimeYMd(TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        // The current time is cut to whole seconds and turned back into millis, which does not
        // change the printed day.
        return sdf.format(new Date(Long.valueOf(getTimeStamp()) * 1000));
    }

    public static String getSDFTimeYMdHm() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.format(new Date(Long.valueOf(getTimeStamp()) * 1000));
    }

    public static String getSDFTimeYMdHms() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(Long.valueOf(getTimeStamp()) * 1000));
    }

    /**
     * Takes milliseconds, unlike getStrToTimeHm and getStrToTimeYMdHm, which take seconds.
     */
    public static String getStrToTime(long timestamp) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = dateFormat.format(new Date(timestamp));
        return date;
    }

    /**
     * @param timeStr  yyyy-MM-dd HH:mm:ss
     */
    public static String getTimeStamp(String timeStr, TimeZone timeZone) {
        if (timeZone == null) {
            timeZone = TimeZone.getDefault();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        try {
            // parse yields millis, and dividing by 1000 gives seconds; if the text does not parse,
            // the current time is returned instead.
            return String.valueOf(sdf.parse(timeStr).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return getTimeStamp();
        }
    }

    public static String getStrToTimeHm(String timestampStr) {
        // null, empty and the literal text "null" give ""; other non-numeric text makes
        // Long.valueOf throw NumberFormatException.
        if (timestampStr == null || timestampStr.isEmpty() || timestampStr.equals("null")) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String date = dateFormat.format(new Date(Long.valueOf(timestampStr) * 1000));
        return date;
    }

    public static long getTimestampFiveSec(long timestamp) {
        // Rounds down to a multiple of 5 seconds using integer division from left to right: 12345
        // → 12 → 2 → 10 → 10000 ms.
        return timestamp / 1000 / 5 * 5 * 1000;
    }

    public static int getTimeFiveSec(int second) {
        // 14 gives 10 and 5 gives 5.
        return second / 5 * 5;
    }

    public static String getStrToTimeYMdHm(String timestampStr) {
        if (timestampStr == null || timestampStr.isEmpty() || timestampStr.equals("null")) {
            return "";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String date = dateFormat.format(new Date(Long.valueOf(timestampStr) * 1000));
        return date;
    }

    public static Date string2Date(String time, String format) {
        return new Date(string2Millis(time, format));
    }

    public static long string2Millis(String time, String format) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Parsed in the default zone; a failure falls through to -1.
            return sdf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static long get2MillisYMDHHMMSS(String time) {
        return string2Millis(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static Date millis2Date(long millis) {
        return new Date(millis);
    }

    /**
     * Takes epoch millis and prints the local wall-clock time, not a duration; formatTimeHHmmss is
     * the one that formats a count of seconds.
     */
    public static String generateTime(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        formatter.setTimeZone(TimeZone.getDefault());
        return formatter.format(time);
    }

    public static int getSecondDay(long modifyStamp) {
        return getSecondDay(modifyStamp, TimeZone.getDefault());
    }

    /**
     * Seconds since local midnight in the given zone (a null zone keeps the default); 13:05:09
     * gives 13*3600+5*60+9 = 47109.
     */
    public static int getSecondDay(long modifyStamp, TimeZone timeZone) {
        Date date = new Date(modifyStamp);

        Calendar cal = Calendar.getInstance();
        if (timeZone != null) {
            cal.setTimeZone(timeZone);
        }
        cal.setTime(date);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return hour * 3600 + minute * 60 + second;
    }

    public static int getSecondDay(String modifyStamp) {
        // An empty string gives 0, and a non-empty string is parsed as yyyy-MM-dd HH:mm:ss in the
        // default zone.
        if (TextUtils.isEmpty(modifyStamp)) {
            return 0;
        }
        Date date = string2Date(modifyStamp, "yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return hour * 3600 + minute * 60 + second;
    }

    public static Calendar getCalendar(String timeStamp) {
        Date date = string2Date(timeStamp, "yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    public static int getCalendarDayOfMonth(String timeStamp) {
        Date date = string2Date(timeStamp, "yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public static int getSecondDayHHMM(String modifyStamp) {
        // Only the hour and minute of the parsed time are used, so "08:30" gives 8*3600+30*60 =
        // 30600.
        Date date = string2Date(modifyStamp, "HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return hour * 3600 + minute * 60;
    }

    /**
     * Removes every "+" from inputs that start with one and returns [start, end], adding "+1" when
     * end is earlier than start, meaning the range crosses midnight. "22:00" and "+06:00" give
     * ["22:00", "06:00", "+1"]; equal times add nothing.
     */
    public static List<String> getStartEndTime(String strStartTime, String strEndTime) {
        if (strStartTime.startsWith("+")) {
            strStartTime = strStartTime.replace("+", "");
        }
        if (strEndTime.startsWith("+")) {
            strEndTime = strEndTime.replace("+", "");
        }
        int startTime = getSecondDayHHMM(strStartTime);
        int endTime = getSecondDayHHMM(strEndTime);
        List<String> timeList = new ArrayList<>();
        timeList.add(strStartTime);
        timeList.add(strEndTime);
        if (startTime > endTime) {
            timeList.add("+1");
        }
        return timeList;
    }

    public static int getSecondDayHHMMSS(String modifyStamp) {
        Date date = string2Date(modifyStamp, "HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return hour * 3600 + minute * 60 + second;
    }

    public static String getCurrentTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    public static String getHmss() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:SSS");
        return format.format(new Date());
    }

    public static String getTodayDate() {
        Date date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 0);
        date = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * True only when today's text is a strictly later day; the same day, an earlier day or
     * unparseable text give false.
     */
    public static boolean compareToDate(String today, String lastLoginTime) {
        boolean result = false;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date todayDate = format.parse(today);
            Date loginDate = format.parse(lastLoginTime);
            result = todayDate.after(loginDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getYesterdayDate() {
        return getLastSomeDate(1);
    }

    public static String getLastSomeDate(int days) {
        return getLastSomeDate(days, null);
    }

    /**
     * days of 0 or less mean today. The days are subtracted on the default-zone calendar, and the
     * result is then printed in timeZone if one is given.
     */
    public static String getLastSomeDate(int days, TimeZone timeZone) {
        Calendar rightNow = Calendar.getInstance();
        if (days > 0) {
            rightNow.add(Calendar.DAY_OF_YEAR, -days);
        }
        Date date = rightNow.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(date);
    }

    public static String getWeek(int days, TimeZone timeZone) {
        Calendar rightNow = Calendar.getInstance();
        if (days > 0) {
            rightNow.add(Calendar.DAY_OF_YEAR, -days);
        }
        Date date = rightNow.getTime();
        // "E" prints the short weekday name in the default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E");
        if (timeZone != null) {
            simpleDateFormat.setTimeZone(timeZone);
        }
        return simpleDateFormat.format(date);
    }

    /**
     * Returns 1 for Monday through 7 for Sunday. The current time is printed in timeZone and
     * parsed back in the default zone, so the calendar holds timeZone's wall-clock time.
     * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Monday=1, and Sunday's
     * 0 becomes 7. setFirstDayOfWeek does not change DAY_OF_WEEK.
     */
    public static int getDayOffWeek(int days, TimeZone timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }
        String nowDate = sdf.format(new Date());
        Calendar c = getCalendar(nowDate);
        c.setFirstDayOfWeek(Calendar.MONDAY);
        if (days > 0) {
            c.add(Calendar.DAY_OF_YEAR, -days);
        }
        int positionWhow = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (positionWhow == 0) {
            positionWhow = 7;
        }
        return positionWhow;
    }

    public static boolean isBeforeDays(TimeZone timeZone, long currTimeInMillis, String nextTime) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currTimeInMillis);
        // Setting the zone after the instant keeps the instant, and the fields read below are
        // computed in timeZone.
        current.setTimeZone(timeZone);
        int currDay = current.get(Calendar.DAY_OF_MONTH);
        int currMonth = current.get(Calendar.MONTH);

        // nextTime is a yyyy-MM-dd day parsed in the default zone. Both days become
        // year*10000+month*100+day keys; month (0 to 11) and day (1 to 31) each stay below 100, so
        // the keys sort in calendar order. The result is true only if nextTime is strictly after
        // the current day.
        Calendar next = getCalendar(nextTime + " 00:00:00");
        int nextDay = next.get(Calendar.DAY_OF_MONTH);
        int nextMonth = next.get(Calendar.MONTH);

        return next.get(Calendar.YEAR) * 10000 + nextMonth * 100 + nextDay
                > current.get(Calendar.YEAR) * 10000 + currMonth * 100 + currDay;
    }

    public static boolean isAfterDays(TimeZone timeZone, long currTimeInMillis, String lastTime) {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currTimeInMillis);
        current.setTimeZone(timeZone);
        int currDay = current.get(Calendar.DAY_OF_MONTH);
        int currMonth = current.get(Calendar.MONTH);

        // Same day-key comparison as isBeforeDays, but true only when lastTime is strictly before
        // the current day.
        Calendar last = getCalendar(lastTime + " 00:00:00");
        int lastDay = last.get(Calendar.DAY_OF_MONTH);
        int lastMonth = last.get(Calendar.MONTH);

        return last.get(Calendar.YEAR) * 10000 + lastMonth * 100 + lastDay
                < current.get(Calendar.YEAR) * 10000 + currMonth * 100 + currDay;
    }

    public static String formatTimeHHmm(int second) {
        // Negative input is clamped to 0, seconds are dropped, and hours do not wrap: 3725 gives
        // "01:02" and 90000 gives "25:00".
        if (second < 0) {
            second = 0;
        }
        int hour = second / 3600;
        int minute = (second % 3600) / 60;

        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        sb.append(':');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        return sb.toString();
    }


    public static String formatTimeHHmmss(int second) {
        // 3725 gives hour 1, minute 2 and second 5, so "01:02:05"; unlike formatTimeHHmm, nothing
        // is clamped.
        int hour = second / 3600;
        int minute = (second % 3600) / 60;
        int sec = second % 60;

        StringBuilder sb = new StringBuilder();
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour);
        sb.append(':');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        sb.append(':');
        if (sec < 10) {
            sb.append('0');
        }
        sb.append(sec);
        return sb.toString();
    }

    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(timeZone);
        // The offset is taken at the current instant, so daylight time is included.
        int offsetInMillis = timeZone.getOffset(cal.getTimeInMillis());

        // For an offset of -12600000 ms: /3600000 gives -3, then abs gives 3; /60000 gives -210,
        // %60 gives -30, then abs gives 30. The result is "GMT-03:30".
        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }

}
