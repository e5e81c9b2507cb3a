/*
 * Date helpers for the message screens, plus a once-a-day check backed by a stored timestamp.
 * `saveMessageWebViewTime` writes the current time under one preference key, and `isSameDay`
 * compares that value with today.
 */
package com.tg.message.helper

import android.content.Context
import android.os.Build
import com.brirolin.base.toolkit.PreferenceUtil
import com.tg.appcommon.android.TGLog
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale

object MessageHelper {
    const val TAG = "MessageHelper"
    private const val MESSAGE_WEB_VIEW_TIME = "message_web_view_show_time"

    @JvmStatic
    fun getPreviousDateString(daysBefore: Int): String {
        // Both branches return today minus `daysBefore` days as "yyyy-MM-dd". A value of 0 gives
        // today, and a negative value gives a future date.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26+ 使用 java.time API
            LocalDate.now()
                .minusDays(daysBefore.toLong())
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))
        } else {
            // API 26 以下使用 Calendar 兼容方案
            val calendar = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -daysBefore)
            }
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
        }
    }

    /**
     * 获取从今天往前数第几天的 LocalDate，与 getPreviousDateString 对应。
     */
    @JvmStatic
    fun getPreviousDate(daysBefore: Int): LocalDate {
        // This returns the same day as `getPreviousDateString`. If parsing the fallback string
        // fails, it logs the error and returns today.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate.now().minusDays(daysBefore.toLong())
        } else {
            // API 26 以下回退：通过 Calendar 算出目标日期字符串，再解析为 LocalDate
            val calendar = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, -daysBefore)
            }
            val dateStr = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.time)
            try {
                LocalDate.parse(dateStr, DateTimeFormatter.ofPattern("yyyy-MM-dd"))
            } catch (e: Exception) {
                TGLog.e(TAG, "getPreviousDate parse fallback error: ${e.message}")
                LocalDate.now()
            }
        }
    }

    /**
     * `Calendar.MONTH` is zero-based, hence the +1. The numbers are not padded, so a month of 3
     * and day of 5 gives "3月5日".
     */
    @JvmStatic
    val todayDate: String?
        get() {
            val calendar = Calendar.getInstance()
            val month = calendar[Calendar.MONTH] + 1
            val day = calendar[Calendar.DAY_OF_MONTH]
            return "$month" + "月" + day + "日"
        }

    @JvmStatic
    fun isSameDay(context: Context): Boolean {
        val lastTimes = PreferenceUtil.getLong(context, MESSAGE_WEB_VIEW_TIME)
        TGLog.i(TAG, "lastTimes = $lastTimes")
        // A stored value of 0 means the timestamp was never saved, so it counts as a different
        // day.
        if (lastTimes == 0L) return false

        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()

        calendar1.timeInMillis = lastTimes
        calendar2.timeInMillis = System.currentTimeMillis()
        // Both times are read in the default time zone, and the same year plus the same day of the
        // year counts as the same day.
        return calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR] &&
                calendar1[Calendar.DAY_OF_YEAR] == calendar2[Calendar.DAY_OF_YEAR]
    }

    @JvmStatic
    fun saveMessageWebViewTime(context: Context) {
        // This stores the current time, so `isSameDay` returns true until the calendar day
        // changes.
        PreferenceUtil.setLong(context, MESSAGE_WEB_VIEW_TIME, System.currentTimeMillis())
    }
}
