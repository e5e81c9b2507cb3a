/*
 * Date helpers built on java.time and SimpleDateFormat. They give day-of-week indices with Monday
 * as 0, the seconds between two "yyyy-MM-dd HH:mm:ss" strings, UTC-midnight epoch milliseconds for
 * full or month-day dates, and a parse that gives null on failure. Most failures come back as 0,
 * -1 or null after a printed trace. parseDate instead passes ParseException to its caller.
 */
package com.tg.app.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

public class DateUtils {
    // 当前日期加上指定天数
    public static LocalDate castToLocalDate(int daysToAdd) {
        // "Today" is taken from the device's default time zone.
        return LocalDate.now().plusDays(daysToAdd);
    }

    // 获取当前日期偏移指定天数后的星期几索引
    public static int getCurrentDayIndex(int daysToAdd) {
        // Stays -1 only if DateTimeParseException is caught; otherwise the result runs from 0 for
        // Monday to 6 for Sunday.
        int dayOfWeekIndex = -1;
        try {
             dayOfWeekIndex = getDayOfWeekIndex(castToLocalDate(daysToAdd));
            System.out.println("星期几的索引: " + dayOfWeekIndex);
        } catch (DateTimeParseException e) {
            System.out.println("日期格式不正确: " + e.getMessage());
        }

        return dayOfWeekIndex;
    }

    // 获取日期的星期几索引
    public static int getDayOfWeekIndex(LocalDate date) {
        // DayOfWeek.MONDAY 的值为1，而索引从0开始，因此减去1
        return date.getDayOfWeek().getValue() - 1;
    }

    /**
     * 计算两个时间之间的秒数差
     *
     * @param startTime 开始时间，格式为 "yyyy-MM-dd HH:mm:ss"
     * @param endTime   结束时间，格式为 "yyyy-MM-dd HH:mm:ss"
     * @return 时间差（秒）
     */
    public static int getSecondsDifference(String startTime, String endTime) {
        // Null or empty input gives 0, the same value as a parse failure or two equal times.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return 0;
        }
        try {
            // 定义日期格式
            String pattern = "yyyy-MM-dd HH:mm:ss";

            // 解析时间字符串为Date对象
            Date startDate = parseDate(startTime, pattern);
            // Both strings are read in the default time zone, so only a daylight-saving change
            // between them shifts the result. The later division truncates toward zero: 1999 ms
            // gives 1 and -1500 ms gives -1.
            Date endDate = parseDate(endTime, pattern);

            // 计算时间差（毫秒）
            long differenceInMillis = endDate.getTime() - startDate.getTime();

            // 将毫秒转换为秒
            long differenceInSeconds = differenceInMillis / 1000;

            // 返回时间差
            return (int) differenceInSeconds;
        } catch (ParseException e) {
            e.printStackTrace();
            return 0; // 如果解析失败，返回0
        }
    }

    public static long getTimeStamp(String dateString) {
        // 定义日期格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");

        // The date is taken as midnight in UTC, not local time: "1970-01-02" gives 86400000. A
        // parse failure returns 0, which is also the value for "1970-01-01".
        try {
            // 将字符串转换为LocalDate对象
            LocalDate localDate = LocalDate.parse(dateString, formatter);

            // 获取当天的开始时间
            LocalDateTime startOfDay = localDate.atStartOfDay();

            // 转换为时间戳（毫秒）
            long timestamp = startOfDay.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();

            System.out.println("Timestamp: " + timestamp);
            return  timestamp;

        } catch (DateTimeParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getTimeStampCurrent(String dateString) {
        // 定义日期格式
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MM-dd");

        // The year comes from the device's current date. "02-29" in a non-leap year becomes 28
        // February through MonthDay.atYear.
        try {
            // 将字符串转换为LocalDate对象
            LocalDate localDate = MonthDay.parse(dateString, formatter).atYear(LocalDate.now().getYear());

            // 获取当天的开始时间
            LocalDateTime startOfDay = localDate.atStartOfDay();

            // 转换为时间戳（毫秒）
            long timestamp = startOfDay.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();

            Log.i("Timestamp: ", timestamp+",");
            return  timestamp;

        } catch (DateTimeParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static LocalDate parseToLocalDateSafe(String dateTimeString) {
        try {
            // Any exception, including one from null input, returns null. The time part is checked
            // during parsing and then dropped.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            LocalDateTime localDateTime = LocalDateTime.parse(dateTimeString, formatter);
            return localDateTime.toLocalDate();
        } catch (Exception e) {
            // 解析失败时返回null
            return null;
        }
    }

    // 解析日期字符串为Date对象的方法
    public static Date parseDate(String dateTimeString, String pattern) throws ParseException {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. It
        // is lenient, uses the default zone and locale, and can ignore trailing text after a
        // match.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.parse(dateTimeString);
    }
}
