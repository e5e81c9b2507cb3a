/*
 * Parcelable model of one scheduled feeding task, holding its time, repeat days, portion count and
 * selection state, and deriving from these a display description and a bitmask of repeat days.
 */
package com.ixdevex.icam.feat.device_feed.timingtask

import android.os.Parcelable
import com.welveto.custom.R
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.core.common.ktx.resStr
import com.ixdevex.icam.data.device_feed.model.DateItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class FeedTimingTaskItem(
    val time: String = "00:00:00",
    val valid: Boolean = true,
    val use24Hour: Boolean = true,
    val repeatList: List<DateItem> = getResStrList(R.array.weeks).map { DateItem(it, true) },
    val amount: Int = 1,
    val isSwitched: Boolean = false,
    val isCheckMode: Boolean = false,
    val isChecked: Boolean = false
) : Parcelable {

    // No selected day gives the one-time text and seven or more give the every-day text; otherwise
    // names are joined in reverse list order, so days A then C give "C,A".
    private val weeksDescription: String
        get() {
            val selected = repeatList.filter { it.isRepeat }
            if (selected.isEmpty()) return getResStr(R.string.text_one_time)

            return if (selected.size >= 7) {
                getResStr(R.string.area_alarm_mode_plan_every_day)
            } else {
                selected.reversed().joinToString(",") { it.name }
            }
        }

    // Repeat text, a comma, then the portion string formatted with amount.
    val description: String
        get() = "$weeksDescription,${resStr(R.string.how_many_copies, amount)}"

    /** 重复位：第 index 位表示 repeatList 中对应日期是否重复。 */
    val repeatFlag: Int
        get() = repeatList.withIndex().sumOf { (index, item) ->
            if (item.isRepeat) (1 shl index) else 0
        }
}
