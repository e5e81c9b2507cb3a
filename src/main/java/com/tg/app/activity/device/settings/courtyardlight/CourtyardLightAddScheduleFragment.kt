/*
 * Lets the user create a new courtyard light schedule or edit an existing one, made of a start
 * time, an end time and a weekly repeat bitmask. The factory arguments decide the mode, and
 * initData fills the time fields and selected days from them. The time picker and day picker
 * dialogs write into fromTime, toTime, selectedDays and repeatValue. saveSchedule validates these
 * values against the schedules in the shared view model's uiState and, if every check passes,
 * sends an AddSchedule or UpdateSchedule view intent.
 */
package com.tg.app.activity.device.settings.courtyardlight

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.welveto.custom.R
import com.zaldefen.view.SettingItemCheckBoxView
import com.ixdevex.icam.core.common.ktx.getResStr
import com.ixdevex.icam.core.common.ktx.getResStrList
import com.ixdevex.icam.data.common.model.device.Time
import com.ixdevex.icam.data.deviceconfig.courtyardlight.model.CourtyardLightSchedule
import com.module.commonui.widget.timePicker.HourMinutePickerDialog
import com.tg.app.databinding.FragmentCourtyardLightScheduleAddBinding
import com.tg.app.widget.BottomDialog
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CourtyardLightAddScheduleFragment :
    Hilt_CourtyardLightAddScheduleFragment<FragmentCourtyardLightScheduleAddBinding, CourtyardLightViewModel>() {

    companion object {
        private const val ARG_EDIT_INDEX = "arg_edit_index"
        private const val ARG_EDIT_SCHEDULE = "arg_edit_schedule"

        // 24 小时分钟数
        private const val DAY_TOTAL_MINUTES = 24 * 60
        /**
         * 1380 minutes, so saveSchedule accepts durations up to 1379 minutes (22h59m).
         */
        private const val MAX_DURATION_MINUTES = DAY_TOTAL_MINUTES - 60

        fun newInstance(): CourtyardLightAddScheduleFragment =
            CourtyardLightAddScheduleFragment()

        /**
         * The index is the schedule's position in uiState.timeRanges. It is used to skip that
         * entry in the conflict check and is passed to UpdateSchedule.
         */
        fun newInstance(index: Int, schedule: CourtyardLightSchedule): CourtyardLightAddScheduleFragment =
            CourtyardLightAddScheduleFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_EDIT_INDEX, index)
                    putParcelable(ARG_EDIT_SCHEDULE, schedule)
                }
            }
    }

    /**
     * Scoped to the host activity, so the schedule list read here is the one the activity's other
     * screens use.
     */
    override val viewModel: CourtyardLightViewModel by activityViewModels()

    private var bottomDialog: BottomDialog? = null
    private var hourMinutePickerDialog: HourMinutePickerDialog? = null
    /**
     * Day indices 0..6 with 0 = Sunday and 1..6 = Monday..Saturday, matching bit i of repeatValue.
     */
    private val selectedDays = arrayListOf<Int>()
    /**
     * Bitmask of repeat days, where bit i is set for day i of selectedDays. 0 means no repeat.
     */
    private var repeatValue: Int = 0
    private var editIndex: Int = -1
    private var isEditMode: Boolean = false
    /**
     * Null until initData runs. saveSchedule falls back to 18:00 and 07:00 when they are null.
     */
    private var fromTime: Time? = null
    private var toTime: Time? = null

    override val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> FragmentCourtyardLightScheduleAddBinding =
        FragmentCourtyardLightScheduleAddBinding::inflate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListener()
        initData()
    }

    override fun onCollectUiState() {
        // We interact with ViewModel via sendViewIntent and read current state from uiState.value
    }

    override fun onCollectUiEffect() {
        // No direct effect collection here
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // API 33 added the class-typed getParcelable overload; older versions use the deprecated
        // call plus a safe cast.
        val scheduleArg = arguments?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable(ARG_EDIT_SCHEDULE, CourtyardLightSchedule::class.java)
            } else {
                @Suppress("DEPRECATION")
                it.getParcelable(ARG_EDIT_SCHEDULE) as? CourtyardLightSchedule
            }
        }
        editIndex = arguments?.getInt(ARG_EDIT_INDEX, -1) ?: -1
        // Edit mode needs both a schedule and a non-negative index. If either is missing, the
        // screen opens in add mode with default times.
        isEditMode = scheduleArg != null && editIndex >= 0

        if (isEditMode && scheduleArg != null) {
            viewBinding.tvFromTime.text = scheduleArg.from.toHHmm()
            viewBinding.tvToTime.text = scheduleArg.to.toHHmm()
            fromTime = scheduleArg.from
            toTime = scheduleArg.to
            repeatValue = scheduleArg.repeat
            val repeatText = getTimeActionStr(repeatValue)
            viewBinding.tvRepeatContent.text = repeatText
            selectedDays.clear()
            // Decodes only bits 0..6; e.g. repeat 34 (bits 1 and 5) gives selectedDays [1, 5],
            // which is Monday and Friday.
            for (i in 0 until 7) {
                if ((repeatValue and (1 shl i)) != 0) selectedDays.add(i)
            }
            showNextDayIndicator()
        } else {
            initDefaultTime()
        }
    }

    private fun initDefaultTime() {
        // 07:00 is earlier than 18:00, so the default range crosses midnight and the next-day
        // indicator shows.
        viewBinding.tvFromTime.text = "18:00"
        viewBinding.tvToTime.text = "07:00"
        fromTime = Time(18, 0, 0, 0)
        toTime = Time(7, 0, 0, 0)
        showNextDayIndicator()
    }

    private fun setupListener() {
        viewBinding.btnBack.setOnClickListener {
            requireActivity().supportFragmentManager.popBackStack()
        }

        viewBinding.tvFromTime.setOnClickListener {
            timePicker(getResStr(R.string.text_select_start_time), viewBinding.tvFromTime)
        }

        viewBinding.tvToTime.setOnClickListener {
            timePicker(getResStr(R.string.text_select_end_time), viewBinding.tvToTime)
        }

        // The button and its row open the same day picker.
        viewBinding.btnRepeatSetting.setOnClickListener { selectDayPicker() }
        viewBinding.layoutRepeatSetting.setOnClickListener { selectDayPicker() }

        viewBinding.btnSelect.setOnClickListener {
            saveSchedule()
        }
    }

    /**
     * Each check shows a toast and returns on failure, so an intent is sent only when all checks
     * pass.
     */
    private fun saveSchedule() {
        val from = fromTime ?: Time(18, 0, 0, 0)
        val to = toTime ?: Time(7, 0, 0, 0)

        // Check limit
        val state = viewModel.uiState.value as CourtyardLightUiState
        // The cap of 10 applies only when adding, since an edit replaces an existing entry. The
        // cast assumes uiState currently holds a CourtyardLightUiState.
        if (!isEditMode && state.timeRanges.size >= 10) {
            showCenterBlackToast(getResStr(R.string.text_scheduled_reached))
            return
        }

        // Validate time
        if (from.hour == to.hour && from.minute == to.minute) {
            // Matching hour and minute count as the same time; seconds are not compared.
            showCenterBlackToast(getResStr(R.string.text_end_time_not_same_start_time))
            return
        }

        // Duration check
        val duration = getDurationMinutes(from, to)
        if (duration >= MAX_DURATION_MINUTES) {
            showCenterBlackToast(getResStr(R.string.text_time_span_less_than_23h))
            return
        }

        // Conflict check with existing schedules
        if (isScheduleConflict(from, to, repeatValue)) {
            showCenterBlackToast(getResStr(R.string.text_time_already_exists))
            return
        }

        if (isEditMode && editIndex >= 0) {
            // call update via ViewModel view intent
            val intent = CourtyardLightViewIntent.UpdateSchedule(editIndex, from, to, repeatValue)
            viewModel.sendViewIntent(intent)
        } else {
            val intent = CourtyardLightViewIntent.AddSchedule(from, to, repeatValue)
            viewModel.sendViewIntent(intent)
        }
    }

    /**
     * An end at or before the start is counted through midnight. Equal times would give 1440, but
     * saveSchedule rejects them before this call.
     */
    private fun getDurationMinutes(from: Time, to: Time): Int {
        val fromMinutes = from.toMinutesOfDay()
        val toMinutes = to.toMinutesOfDay()
        return if (toMinutes > fromMinutes) {
            toMinutes - fromMinutes
        } else {
            DAY_TOTAL_MINUTES - fromMinutes + toMinutes
        }
    }

    /**
     * Equal times count as crossing midnight here; showNextDayIndicator excludes that case itself.
     */
    private fun isCrossDayRange(from: Time, to: Time): Boolean {
        val fromMinutes = from.toMinutesOfDay()
        val toMinutes = to.toMinutesOfDay()
        return toMinutes <= fromMinutes
    }

    /**
     * 仅当时间段存在重叠且重复集合存在交集时才判定为冲突
     */
    private fun isScheduleConflict(newFrom: Time, newTo: Time, newRepeat: Int): Boolean {
        val state = viewModel.uiState.value as CourtyardLightUiState
        val timeRanges = state.timeRanges
        timeRanges.forEachIndexed { index, schedule ->
            if (!isEditMode || index != editIndex) {
                if (isTimeOverlap(newFrom, newTo, schedule.from, schedule.to) && isRepeatOverlap(newRepeat, schedule.repeat)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Two ranges overlap when either start lies inside the other range. For example, A =
     * 22:00–02:00 (1320, 120) and B = 01:00–03:00 (60, 180): B's start 60 is below A's wrapped end
     * 120, so they overlap.
     */
    private fun isTimeOverlap(fromA: Time, toA: Time, fromB: Time, toB: Time): Boolean {
        val aStart = fromA.toMinutesOfDay()
        val aEnd = toA.toMinutesOfDay()
        val bStart = fromB.toMinutesOfDay()
        val bEnd = toB.toMinutesOfDay()
        // A range whose end is at or before its start wraps past midnight. Ranges that only touch,
        // where one ends at the minute the other starts, do not count as overlapping.
        fun contains(x: Int, start: Int, end: Int): Boolean =
            if (start < end) x in start until end else x >= start || x < end
        return contains(aStart, bStart, bEnd) || contains(bStart, aStart, aEnd)
    }

    private fun isRepeatOverlap(repeatA: Int, repeatB: Int): Boolean {
        // A one-off schedule (0) conflicts only with another one-off schedule. A one-off and a
        // repeating schedule never conflict, and two repeating ones conflict when they share a
        // day; e.g. 34 and 2 share bit 1.
        if (repeatA == 0 && repeatB == 0) return true
        if (repeatA == 0 || repeatB == 0) return false
        return (repeatA and repeatB) != 0
    }

    /**
     * Uses only hour and minute; the other Time fields are ignored.
     */
    private fun Time.toMinutesOfDay(): Int = hour * 60 + minute

    private fun timePicker(title: String, view: TextView) {
        // The picker starts at the time currently shown in the tapped view.
        val (currentHour, currentMinute) = parseTime(view.text.toString())

        // One dialog is reused, and the listener is replaced on every call. The view passed in
        // decides whether fromTime or toTime is updated.
        if (null == hourMinutePickerDialog) {
            hourMinutePickerDialog = HourMinutePickerDialog(requireContext())
        }

        hourMinutePickerDialog!!
            .setDialogTitle(title)
            .setInitialTime(currentHour, currentMinute)
            .setOnTimeSelectedListener { hour, minute, timeDisplay ->
                // Update both text and stored time
                if (view == viewBinding.tvFromTime) {
                    fromTime = Time(hour, minute, 0, 0)
                    viewBinding.tvFromTime.text = timeDisplay
                } else {
                    toTime = Time(hour, minute, 0, 0)
                    viewBinding.tvToTime.text = timeDisplay
                }
                showNextDayIndicator()
            }
            .show()
    }

    /**
     * Example results: "7:5" gives (7, 5); "25:70" is clamped to (23, 59); text without a colon
     * gives (0, 0).
     */
    private fun parseTime(timeRange: String?): Pair<Int, Int> {
        return if (timeRange.isNullOrBlank() || !timeRange.contains(":")) {
            Pair(0, 0)
        } else {
            val parts = timeRange.split(":")
            val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
            val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
            Pair(hour.coerceIn(0, 23), minute.coerceIn(0, 59))
        }
    }

    @SuppressLint("SetTextI18n")
    private fun selectDayPicker() {
        // A fresh layout is inflated on each call, and its checkboxes are seeded from
        // selectedDays.
        val dayLayout = LayoutInflater.from(requireContext()).inflate(com.tg.app.R.layout.activity_week_select, null)

        val monday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_monday)
        val tuesday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_tuesday)
        val wednesday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_wednesday)
        val thursday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_thursday)
        val friday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_friday)
        val saturday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_saturday)
        val sunday = dayLayout.findViewById<SettingItemCheckBoxView>(com.tg.app.R.id.cb_sunday)

        for (i in selectedDays) {
            when (i) {
                1 -> monday.isChecked = true
                2 -> tuesday.isChecked = true
                3 -> wednesday.isChecked = true
                4 -> thursday.isChecked = true
                5 -> friday.isChecked = true
                6 -> saturday.isChecked = true
                0 -> sunday.isChecked = true
            }
        }

        // btn_pos only dismisses, leaving selectedDays and repeatValue unchanged. btn_neg rebuilds
        // both from the checkboxes.
        dayLayout.findViewById<View>(com.tg.app.R.id.btn_pos).setOnClickListener { bottomDialog?.dismiss() }
        dayLayout.findViewById<View>(com.tg.app.R.id.btn_neg).setOnClickListener {
            selectedDays.clear()
            if (monday.isChecked) selectedDays.add(1)
            if (tuesday.isChecked) selectedDays.add(2)
            if (wednesday.isChecked) selectedDays.add(3)
            if (thursday.isChecked) selectedDays.add(4)
            if (friday.isChecked) selectedDays.add(5)
            if (saturday.isChecked) selectedDays.add(6)
            if (sunday.isChecked) selectedDays.add(0)
            // The days are distinct, so adding is the same as OR-ing the bits; e.g. Monday plus
            // Friday gives 2 + 32 = 34.
            repeatValue = 0
            for (day in selectedDays) {
                repeatValue += 1 shl day
            }
            val repeatText = getTimeActionStr(repeatValue)
            viewBinding.tvRepeatContent.text = repeatText
            bottomDialog?.dismiss()
        }

        // A new dialog is created and shown only when none is currently showing.
        if (bottomDialog == null || !bottomDialog!!.isShowing) {
            bottomDialog = BottomDialog(requireContext(), com.tg.app.R.style.ActionSheetDialogStyle).apply {
                setContentView(dayLayout)
            }
            bottomDialog?.show()
        }
    }

    /**
     * Turns the repeat bitmask into display text. 0 shows "no repeat" and 127 (all seven bits)
     * shows "every day".
     */
    private fun getTimeActionStr(day: Int): String {
        if (day == 0) {
            return getResStr(R.string.no_repeat)
        }
        if (day == 127) {
            return getResStr(R.string.area_alarm_mode_plan_every_day)
        }

        // Collects the bits lowest first, so index i matches day i.
        val weeksSelect = ArrayList<Int>()
        var n = day
        while (n > 0) {
            weeksSelect.add(n % 2)
            n /= 2
        }

        val result: java.lang.StringBuilder = java.lang.StringBuilder()
        var sun: String = ""
        val weeks = getResStrList(R.array.weeks)
        for (i in weeksSelect.indices) {
            if (weeksSelect[i] == 1) {
                // Sunday (bit 0) is placed last using weeks[6], and bit i ≥ 1 uses weeks[i-1]. For
                // example, 35 (bits 0, 1, 5) yields weeks[0]、weeks[4]、weeks[6].
                if (i == 0) sun = weeks[6]
                else result.append(weeks[i - 1]).append("、")
            }
        }
        if (sun.isNotEmpty()) result.append(sun)

        // Without Sunday the text ends in the separator, which is removed here.
        if (result.endsWith("、")) result.replace(result.length - 1, result.length, "")
        return result.toString()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the dialogs so they do not remain open after this view is gone.
        bottomDialog?.dismiss()
        hourMinutePickerDialog?.dismiss()
        // The picker is cleared so the next view creates a new one for the current context.
        hourMinutePickerDialog = null
    }

    private fun showNextDayIndicator() {
        val from = fromTime
        val to = toTime
        // The indicator shows only when both times are set, they differ in hour or minute, and the
        // end is at or before the start.
        val isCrossDay = if (from != null && to != null && (from.hour != to.hour || from.minute != to.minute)) {
            isCrossDayRange(from, to)
        } else {
            false
        }
        viewBinding.tvNextDay.visibility = if (isCrossDay) View.VISIBLE else View.GONE
    }
}
