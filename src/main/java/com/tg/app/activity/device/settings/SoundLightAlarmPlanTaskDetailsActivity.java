/*
 * Lets the user create or edit one weekly time window of the sound-and-light alarm plan, then
 * returns the whole updated plan to the caller. The caller passes the current plan config, the
 * list of existing entries and, when editing, the index of one entry; onCreate reads these before
 * it builds the screen. Start and end times come from a two-wheel picker dialog that writes into
 * the shared selectedHour and selectedMinute fields. Repeat days come from a check-box dialog that
 * fills selectedDays, where 0 is Sunday and 1–6 are Monday–Saturday, matching a seven-bit repeat
 * mask. On save the entry is built and checked for overlap against the other entries on a one-week
 * minute timeline, placed into a copy of the list, converted to a WorkModeConfig and returned as
 * the activity result.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welveto.custom.R;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemCheckBoxView;
import com.zaldefen.view.SettingItemTextView;
import com.ixdevex.icam.data.common.model.device.Time;
import com.ixdevex.icam.data.common.model.device.TimeRange;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkMode;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkModeConfig;
import com.ixdevex.icam.data.deviceconfig.work.model.WorkTask;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.data.http.entity.TimeActionBean;

import java.time.DayOfWeek;
import java.util.ArrayList;
import java.util.List;

public class SoundLightAlarmPlanTaskDetailsActivity extends DeviceSettingsBaseActivity {
    public static final int MINUTES_PER_DAY = 24 * 60;
    public static final int DAYS_PER_WEEK = 7;
    /**
     * 1440 × 7 = 10080 minutes. Overlap checks place every entry on this single weekly timeline,
     * where minute 0 is Sunday 00:00.
     */
    public static final int MINUTES_PER_WEEK = MINUTES_PER_DAY * DAYS_PER_WEEK;

    public TextView startTimeView;
    public TextView endTimeView;
    public TextView nextDayView;
    public SettingItemTextView repeatItem;
    public ArrayList<TimeActionBean> timeActions;
    public WorkModeConfig workModeConfig;
    /**
     * Index of the entry being edited in timeActions. -1, or any out-of-range value, means save
     * appends a new entry and hasConflict skips no entry.
     */
    public int updatePosition;
    public BottomFullDialog timePickerDialog;
    public BottomDialog weekSelectDialog;
    /**
     * initData does not set these. showTimePicker seeds them from the tapped view's text, the
     * wheels overwrite them, and onTimePicked reads them back.
     */
    public String selectedHour;
    public String selectedMinute;
    /**
     * Each value is also the entry's bit position in the repeat mask, so Monday (1) stands for 1
     * << 1 = 2.
     */
    public final List<Integer> selectedDays;

    public SoundLightAlarmPlanTaskDetailsActivity() {
        timeActions = new ArrayList<>();
        updatePosition = -1;
        selectedDays = new ArrayList<>();
    }

    /**
     * Must run before initView, which reads timeActions and updatePosition. A missing list leaves
     * timeActions empty, and a null workModeConfig is handled later in buildConfig.
     */
    private void initData() {
        Intent intent = getIntent();
        workModeConfig = intent.getParcelableExtra("ext_sound_light_alarm_plan_config");
        ArrayList<TimeActionBean> timeBeans = intent.getParcelableArrayListExtra("ext_sound_light_alarm_plan_bean_list");
        if (timeBeans != null) {
            timeActions.addAll(timeBeans);
        }
        updatePosition = intent.getIntExtra("ext_sound_light_alarm_plan_update_position", -1);
    }

    @Override
    public void initView() {
        TextView textView = findViewById(com.tg.app.R.id.device_name);
        textView.setText(R.string.sound_light_alarm_plan);

        ImageButton backBtn = findViewById(com.tg.app.R.id.ib_settings_back_toolbar);
        ImageButton saveBtn = findViewById(com.tg.app.R.id.ib_settings_right_toolbar);

        backBtn.setOnClickListener(this::onBackClick);
        saveBtn.setOnClickListener(this::onSaveClick);

        startTimeView = findViewById(com.tg.app.R.id.txt_start_time);
        endTimeView = findViewById(com.tg.app.R.id.txt_end_time);
        nextDayView = findViewById(com.tg.app.R.id.txt_next_day_time);
        repeatItem = findViewById(com.tg.app.R.id.rl_times_repeat);

        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
        repeatItem.setOnClickListener(this::onRepeatClick);

        // An in-range index switches the screen to edit mode and fills it from that entry;
        // otherwise the defaults below apply.
        if (updatePosition >= 0 && updatePosition < timeActions.size()) {
            TimeActionBean timeAction = timeActions.get(updatePosition);
            setStartEndTime(timeAction.from.getTimeStr(), timeAction.to.getTimeStr());
            selectedDays.clear();
            // The list is cleared first because decodeRepeatDays only appends.
            decodeRepeatDays(timeAction.repeat, selectedDays);
            repeatItem.setContent(AddTimeActionActivity.getTimeActionStr(timeAction.repeat));
            return;
        }

        // A new entry defaults to 18:00–07:00 on every day. 127 = 1 + 2 + 4 + 8 + 16 + 32 + 64,
        // meaning bits 0–6, Sunday through Saturday, are all set.
        setStartEndTime("18:00", "07:00");
        selectedDays.clear();
        selectedDays.add(1);
        selectedDays.add(2);
        selectedDays.add(3);
        selectedDays.add(4);
        selectedDays.add(5);
        selectedDays.add(6);
        selectedDays.add(0);
        repeatItem.setContent(AddTimeActionActivity.getTimeActionStr((short) 127));
    }

    private void setStartEndTime(String startTime, String endTime) {
        // Only the first two returned entries are shown. A result with any further entry makes the
        // next-day label visible.
        List<String> result = DateUtil.getStartEndTime(startTime, endTime);
        startTimeView.setText(result.get(0));
        endTimeView.setText(result.get(1));
        nextDayView.setVisibility(result.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void showTimePicker(TextView timeView) {
        String time = timeView.getText().toString();
        // Text is expected as "HH:mm". Empty text, or text without a colon, opens no picker.
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return;
        }

        String[] times = time.split(":");
        View dialogView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_area_alarm_plan_week_time, null);
        selectedHour = times[0];
        selectedMinute = times[1];

        setupWheel(dialogView.findViewById(com.tg.app.R.id.dialog_week_time_hour), 24, selectedHour);
        setupWheel(dialogView.findViewById(com.tg.app.R.id.dialog_week_time_minute), 60, selectedMinute);

        dialogView.findViewById(com.tg.app.R.id.dialog_week_time_cancle)
                .setOnClickListener(this::onTimeCancelClick);
        dialogView.findViewById(com.tg.app.R.id.dialog_week_time_submit)
                .setOnClickListener(v -> onTimePicked(timeView, v));

        showTimePickerDialog(dialogView);
    }

    private void setupWheel(WheelView wheelView, int max, String txtTime) {
        // Items run "00" up to max−1, so the parsed number is also the wheel index; for example,
        // "07" selects index 7.
        wheelView.setItems(buildNumberItems(max), Integer.parseInt(txtTime));
        // Each wheel passes its own max so that onTimeWheelChanged can tell the hour wheel (24)
        // from the minute wheel (60).
        wheelView.setOnItemSelectedListener((index, item) -> onTimeWheelChanged(max, index, item));
    }

    public final void showWeekSelectDialog() {
        View dialogView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.activity_week_select, null);
        SettingItemCheckBoxView cbMonday = dialogView.findViewById(com.tg.app.R.id.cb_monday);
        SettingItemCheckBoxView cbTuesday = dialogView.findViewById(com.tg.app.R.id.cb_tuesday);
        SettingItemCheckBoxView cbWednesday = dialogView.findViewById(com.tg.app.R.id.cb_wednesday);
        SettingItemCheckBoxView cbThursday = dialogView.findViewById(com.tg.app.R.id.cb_thursday);
        SettingItemCheckBoxView cbFriday = dialogView.findViewById(com.tg.app.R.id.cb_friday);
        SettingItemCheckBoxView cbSaturday = dialogView.findViewById(com.tg.app.R.id.cb_saturday);
        SettingItemCheckBoxView cbSunday = dialogView.findViewById(com.tg.app.R.id.cb_sunday);

        // Pre-checks the boxes from the current selection, using the same 0 = Sunday numbering.
        for (Integer selectedDay : selectedDays) {
            switch (selectedDay) {
                case 0:
                    cbSunday.setChecked(true);
                    break;
                case 1:
                    cbMonday.setChecked(true);
                    break;
                case 2:
                    cbTuesday.setChecked(true);
                    break;
                case 3:
                    cbWednesday.setChecked(true);
                    break;
                case 4:
                    cbThursday.setChecked(true);
                    break;
                case 5:
                    cbFriday.setChecked(true);
                    break;
                case 6:
                    cbSaturday.setChecked(true);
                    break;
            }
        }

        // The positive button only closes the dialog. The negative button's listener copies the
        // check boxes into selectedDays and updates the repeat summary.
        dialogView.findViewById(com.tg.app.R.id.btn_pos).setOnClickListener(this::onWeekConfirmClick);
        dialogView.findViewById(com.tg.app.R.id.btn_neg).setOnClickListener(v -> applyWeekSelection(
                cbMonday,
                cbTuesday,
                cbWednesday,
                cbThursday,
                cbFriday,
                cbSaturday,
                cbSunday,
                v));

        // An open dialog is left as it is; a new one is created and shown only when none is
        // showing.
        if (weekSelectDialog != null && weekSelectDialog.isShowing()) {
            return;
        }

        weekSelectDialog = new BottomDialog(this, com.tg.app.R.style.ActionSheetDialogStyle);
        weekSelectDialog.setContentView(dialogView);
        weekSelectDialog.show();
    }

    public final void applyWeekSelection(
            SettingItemCheckBoxView cbMonday,
            SettingItemCheckBoxView cbTuesday,
            SettingItemCheckBoxView cbWednesday,
            SettingItemCheckBoxView cbThursday,
            SettingItemCheckBoxView cbFriday,
            SettingItemCheckBoxView cbSaturday,
            SettingItemCheckBoxView cbSunday,
            View view) {
        // Rebuilds the list from scratch so unchecked days drop out. The order is Monday to
        // Saturday, then Sunday.
        selectedDays.clear();
        if (cbMonday.isChecked()) {
            selectedDays.add(1);
        }
        if (cbTuesday.isChecked()) {
            selectedDays.add(2);
        }
        if (cbWednesday.isChecked()) {
            selectedDays.add(3);
        }
        if (cbThursday.isChecked()) {
            selectedDays.add(4);
        }
        if (cbFriday.isChecked()) {
            selectedDays.add(5);
        }
        if (cbSaturday.isChecked()) {
            selectedDays.add(6);
        }
        if (cbSunday.isChecked()) {
            selectedDays.add(0);
        }

        if (selectedDays.isEmpty()) {
            repeatItem.setContent(R.string.no_repeat);
        } else {
            // Example: Monday and Wednesday give (1 << 1) + (1 << 3) = 2 + 8 = 10. Each day
            // appears at most once, so adding the bits equals OR-ing them.
            short repeat = 0;
            for (Integer selectedDay : selectedDays) {
                repeat += 1 << selectedDay;
            }
            repeatItem.setContent(AddTimeActionActivity.getTimeActionStr(repeat));
        }
        dismissWeekDialog();
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildNumberItems(int max) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            // Zero-padding keeps the items in the same two-digit form as the "HH:mm" text.
            items.add(String.format("%02d", i));
        }
        return items;
    }

    private void showTimePickerDialog(View view) {
        // An already-open picker is kept, and no second picker is created over it.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            return;
        }

        timePickerDialog = new BottomFullDialog(this, view);
        timePickerDialog.setCancelable(true);
        timePickerDialog.setOnTouchDismiss(false);
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.show();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        // Save runs in this order: require at least one repeat day, require both times, reject a
        // conflict, then build and return the result.
        if (selectedDays.isEmpty()) {
            showToast(R.string.days_week_repeat_check);
            return;
        }

        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            return;
        }

        TimeActionBean currentTimeAction = buildTimeAction(startTime, endTime);
        // The candidate is checked against the original timeActions; the entry being edited is
        // skipped so it cannot conflict with itself.
        if (hasConflict(currentTimeAction)) {
            showToast(R.string.timing_task_repetition);
            return;
        }

        // The result is assembled in a copy, and timeActions itself is not modified.
        ArrayList<TimeActionBean> newBeans = new ArrayList<>(timeActions);
        if (updatePosition >= 0 && updatePosition < newBeans.size()) {
            TimeActionBean oldAction = newBeans.get(updatePosition);
            // Keeps the old entry's state instead of the default 1 set by buildTimeAction, so a
            // disabled entry stays disabled after editing.
            currentTimeAction.state = oldAction.state;
            newBeans.set(updatePosition, currentTimeAction);
        } else {
            newBeans.add(currentTimeAction);
        }

        WorkModeConfig newConfig = buildConfig(newBeans);
        Intent intent = new Intent();
        // Only the rebuilt config is returned, under the same extra key that initData reads the
        // incoming config from.
        intent.putExtra("ext_sound_light_alarm_plan_config", newConfig);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onStartTimeClick(View view) {
        showTimePicker(startTimeView);
    }

    private void onEndTimeClick(View view) {
        showTimePicker(endTimeView);
    }

    private void onRepeatClick(View view) {
        showWeekSelectDialog();
    }

    public final void onTimeCancelClick(View view) {
        dismissTimePicker();
    }

    public final void onTimePicked(TextView timeView, View view) {
        // Joins the wheel strings; for example, "06" and "30" give "06:30". Only the side whose
        // view opened the picker changes, and the other side keeps its current text.
        String time = selectedHour + ":" + selectedMinute;
        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();
        if (timeView == startTimeView) {
            startTime = time;
        } else {
            endTime = time;
        }
        // Recomputes the displayed times and the next-day label from the new pair.
        setStartEndTime(startTime, endTime);
        dismissTimePicker();
    }

    public final void dismissTimePicker() {
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }
    }

    public final void onTimeWheelChanged(int max, int index, String item) {
        // The hour wheel is recognised by its 24 items; any other max is treated as minutes.
        if (max == 24) {
            selectedHour = item;
        } else {
            selectedMinute = item;
        }
    }

    public final void onWeekConfirmClick(View view) {
        dismissWeekDialog();
    }

    public final void dismissWeekDialog() {
        if (weekSelectDialog != null) {
            weekSelectDialog.dismiss();
        }
    }

    public final TimeActionBean buildTimeAction(String startTime, String endTime) {
        TimeActionBean timeAction = new TimeActionBean();
        // Fixed field values for every built entry. A new entry starts with state 1, which
        // buildConfig maps to an enabled task.
        timeAction.size = 20;
        timeAction.action = 1;
        timeAction.oldState = 0;
        timeAction.state = 1;

        String[] startArray = startTime.split(":");
        String[] endArray = endTime.split(":");
        // Parses "HH:mm". Values from the wheels stay below 24 and 60, so the byte casts keep them
        // intact.
        timeAction.from.hour = (byte) Integer.parseInt(startArray[0]);
        timeAction.from.minute = (byte) Integer.parseInt(startArray[1]);
        timeAction.to.hour = (byte) Integer.parseInt(endArray[0]);
        timeAction.to.minute = (byte) Integer.parseInt(endArray[1]);

        short repeat = 0;
        // Uses the same mask rule as applyWeekSelection; five weekdays Monday–Friday give 62.
        for (Integer selectedDay : selectedDays) {
            repeat += 1 << selectedDay;
        }
        timeAction.repeat = repeat;
        return timeAction;
    }

    /**
     * Inverse of the mask build. It appends Monday to Saturday, then Sunday, ignores bits above 6,
     * and does nothing for a null list.
     */
    public final void decodeRepeatDays(short repeat, List<Integer> results) {
        if (results == null) {
            return;
        }
        if ((repeat & (1 << 1)) != 0) {
            results.add(1);
        }
        if ((repeat & (1 << 2)) != 0) {
            results.add(2);
        }
        if ((repeat & (1 << 3)) != 0) {
            results.add(3);
        }
        if ((repeat & (1 << 4)) != 0) {
            results.add(4);
        }
        if ((repeat & (1 << 5)) != 0) {
            results.add(5);
        }
        if ((repeat & (1 << 6)) != 0) {
            results.add(6);
        }
        if ((repeat & 1) != 0) {
            results.add(0);
        }
    }

    public final boolean hasConflict(TimeActionBean currentTimeAction) {
        // The first other entry that shares a repeat day and overlaps in time makes the result
        // true; null entries are skipped.
        for (int i = 0; i < timeActions.size(); i++) {
            if (i == updatePosition) {
                continue;
            }
            TimeActionBean otherTimeAction = timeActions.get(i);
            if (otherTimeAction == null) {
                continue;
            }
            if (!repeatIntersects(currentTimeAction.repeat, otherTimeAction.repeat)) {
                continue;
            }
            if (overlaps(currentTimeAction, otherTimeAction)) {
                return true;
            }
        }
        return false;
    }

    public final boolean repeatIntersects(short repeat, short repeat2) {
        // A zero or negative mask (negative when bit 15 of the short is set) counts as
        // intersecting, so such pairs always reach the overlap test.
        if (repeat <= 0 || repeat2 <= 0) {
            return true;
        }
        return (repeat & repeat2) > 0;
    }

    public final boolean overlaps(TimeActionBean current, TimeActionBean other) {
        List<int[]> currentIntervals = toIntervals(current);
        List<int[]> otherIntervals = toIntervals(other);
        for (int[] currentInterval : currentIntervals) {
            for (int[] otherInterval : otherIntervals) {
                // Intervals are half-open. Back-to-back 08:00–09:00 and 09:00–10:00 on one day
                // give [540,600) and [600,660); since 600 < 600 is false, they do not conflict.
                if (currentInterval[0] < otherInterval[1] && otherInterval[0] < currentInterval[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    public final List<int[]> toIntervals(TimeActionBean timeAction) {
        List<int[]> intervals = new ArrayList<>();
        int startMinute = toMinuteOfDay(timeAction.from.hour, timeAction.from.minute);
        int endMinute = toMinuteOfDay(timeAction.to.hour, timeAction.to.minute);
        // An end at or before the start means the window crosses midnight. 18:00–07:00 gives 420 −
        // 1080 = −660, plus 1440 = 780 minutes. Equal start and end times give a full 1440-minute
        // day.
        int duration = endMinute - startMinute;
        if (duration <= 0) {
            duration += MINUTES_PER_DAY;
        }
        // Each set bit 0–6 (0 = Sunday) adds one interval. Monday 18:00 starts at 1 × 1440 + 1080
        // = 2520 and ends at 2520 + 780 = 3300.
        for (int day = 0; day < DAYS_PER_WEEK; day++) {
            int repeatBit = 1 << day;
            if ((timeAction.repeat & repeatBit) != 0) {
                int weekStart = day * MINUTES_PER_DAY + startMinute;
                addInterval(intervals, weekStart, weekStart + duration);
            }
        }
        return intervals;
    }

    public final void addInterval(List<int[]> intervals, int startMinuteOfWeek, int endMinuteOfWeek) {
        // Windows that run past Saturday midnight are split in two. Saturday 18:00–07:00 spans
        // 9720–10500 and is stored as [9720,10080] and [0,420], so it can collide with early
        // Sunday entries.
        if (endMinuteOfWeek <= MINUTES_PER_WEEK) {
            intervals.add(new int[]{startMinuteOfWeek, endMinuteOfWeek});
            return;
        }
        intervals.add(new int[]{startMinuteOfWeek, MINUTES_PER_WEEK});
        intervals.add(new int[]{0, endMinuteOfWeek - MINUTES_PER_WEEK});
    }

    public final int toMinuteOfDay(byte hour, byte minute) {
        // Masking with 0xFF reads each byte as unsigned; for example, 7:30 gives 7 × 60 + 30 =
        // 450.
        return (hour & 0xFF) * 60 + (minute & 0xFF);
    }

    public final WorkModeConfig buildConfig(ArrayList<TimeActionBean> timeActionBeans) {
        List<WorkTask> tasks = new ArrayList<>();
        for (TimeActionBean bean : timeActionBeans) {
            // Each entry becomes a WorkTask whose remaining Time fields are 0. State 1 gives an
            // enabled task, and any other state a disabled one.
            TimeRange timeRange = new TimeRange(
                    new Time(bean.from.hour, bean.from.minute, 0, 0),
                    new Time(bean.to.hour, bean.to.minute, 0, 0));
            List<DayOfWeek> daysOfWeek = toDayOfWeekList(bean.repeat);
            tasks.add(new WorkTask(timeRange, daysOfWeek, bean.state == 1));
        }

        // With no incoming config the plan uses USER_DEFINED with a record duration of 0.
        // Otherwise the mode and record duration are carried over, and only the task list is
        // replaced.
        if (workModeConfig == null) {
            return new WorkModeConfig(WorkMode.USER_DEFINED, 0, tasks);
        }
        return new WorkModeConfig(workModeConfig.getMode(), workModeConfig.getRecordDuration(), tasks);
    }

    public final List<DayOfWeek> toDayOfWeekList(short repeat) {
        List<DayOfWeek> result = new ArrayList<>();
        // Uses the same bit layout as the repeat mask, mapped to java.time.DayOfWeek. The result
        // lists Monday to Saturday, then Sunday.
        if ((repeat & (1 << 1)) != 0) {
            result.add(DayOfWeek.MONDAY);
        }
        if ((repeat & (1 << 2)) != 0) {
            result.add(DayOfWeek.TUESDAY);
        }
        if ((repeat & (1 << 3)) != 0) {
            result.add(DayOfWeek.WEDNESDAY);
        }
        if ((repeat & (1 << 4)) != 0) {
            result.add(DayOfWeek.THURSDAY);
        }
        if ((repeat & (1 << 5)) != 0) {
            result.add(DayOfWeek.FRIDAY);
        }
        if ((repeat & (1 << 6)) != 0) {
            result.add(DayOfWeek.SATURDAY);
        }
        if ((repeat & 1) != 0) {
            result.add(DayOfWeek.SUNDAY);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android accepts window features only before content is set, so this comes before
        // setContentView. initData must also precede initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_time_action);
        initData();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * A setup failure triggers no action in this screen.
     */
    @Override
    public void onSetupFailed() {
        // no-op
    }
}
