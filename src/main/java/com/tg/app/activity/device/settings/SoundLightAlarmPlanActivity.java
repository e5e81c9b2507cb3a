/*
 * Lets the user pick between an all-day alarm plan and a custom plan with a start time, an end
 * time and a set of week days, then hands the choice back to the caller as result extras. Values
 * arrive as launch extras in initData, initView binds the views and listeners, and refreshViews
 * keeps the radio icons, custom panel, time texts and repeat label in step with the fields. Times
 * are edited in a wheel dialog that buffers the picked hour and minute until confirmed, and week
 * days are edited in AreaAlarmPlanWeekActivity through startActivityForResult. Both back
 * navigation and the submit button end in finishWithResult.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveto.custom.R;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.DateUtil;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SoundLightAlarmPlanActivity extends DeviceSettingsBaseActivity {

    /**
     * Any other value read from the intent leaves both radio icons off and the custom panel
     * hidden.
     */
    public static final int PLAN_TYPE_ALL_DAY = 0;
    public static final int PLAN_TYPE_CUSTOM = 1;

    /**
     * Matched in onActivityResult to pick out the week-day page's reply.
     */
    public static final int REQUEST_WEEK_SELECTS = 3001;

    public int planType;
    /**
     * These defaults stay when the launch intent has no times or empty ones; the default window
     * ends earlier in the day than it starts.
     */
    public String startTime = "22:00";
    public String endTime = "07:00";
    /**
     * Seven '1' or '0' flags in the order set out in getRepeatLabel, all on by default; only a
     * seven-entry array ever replaces them.
     */
    public char[] weekSelects = {'1', '1', '1', '1', '1', '1', '1'};

    public ImageView allDayIcon;
    public ImageView customIcon;

    public View customContent;
    public TextView startTimeView;
    public TextView endTimeView;
    public TextView nextDayTimeView;
    public SettingItemTextView repeatItem;
    /**
     * Buffer for the open time picker: set from the tapped text, updated by the wheel listener and
     * read only when the dialog is confirmed.
     */
    public String hour;
    public String minute;
    /**
     * The most recently created picker dialog; it is kept after dismissal, so showTimeDialog
     * checks isShowing rather than null.
     */
    public BottomFullDialog timeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView adds the content.
        requestWindowFeature(1);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_sound_light_alarm_plan);
        // initData must run first so refreshViews, which needs the views found in initView, shows
        // the incoming values.
        initData();
        initView();
        refreshViews();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void initData() {
        Intent extra = getIntent();
        planType = extra.getIntExtra("ext_sound_light_alarm_plan_type", PLAN_TYPE_ALL_DAY);

        String start = extra.getStringExtra("ext_sound_light_alarm_plan_start");
        String end = extra.getStringExtra("ext_sound_light_alarm_plan_end");
        char[] selects = extra.getCharArrayExtra("ext_sound_light_alarm_plan_week_selects");

        if (!TextUtils.isEmpty(start)) {
            startTime = start;
        }
        if (!TextUtils.isEmpty(end)) {
            endTime = end;
        }
        // An array of any other length is ignored, which keeps getRepeatLabel's split into two
        // weekend and five weekday entries valid.
        if (selects != null && selects.length == 7) {
            weekSelects = selects;
        }
    }

    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.sound_light_alarm_plan);

        // The whole row and its radio icon both set the same plan type.
        findViewById(com.tg.app.R.id.layout_plan_all_day).setOnClickListener(this::selectAllDayPlan);
        findViewById(com.tg.app.R.id.layout_plan_custom).setOnClickListener(this::onCustomPlanSelected);
        findViewById(com.tg.app.R.id.iv_plan_all_day).setOnClickListener(this::onAllDayIconClick);
        findViewById(com.tg.app.R.id.iv_plan_custom).setOnClickListener(this::onCustomIconClick);

        customContent = findViewById(com.tg.app.R.id.layout_sound_light_alarm_plan_custom_content);
        startTimeView = (TextView) findViewById(com.tg.app.R.id.txt_start_time);
        endTimeView = (TextView) findViewById(com.tg.app.R.id.txt_end_time);
        nextDayTimeView = (TextView) findViewById(com.tg.app.R.id.txt_next_day_time);
        repeatItem = (SettingItemTextView) findViewById(com.tg.app.R.id.item_sound_light_alarm_plan_repeat);
        allDayIcon = (ImageView) findViewById(com.tg.app.R.id.iv_plan_all_day);
        customIcon = (ImageView) findViewById(com.tg.app.R.id.iv_plan_custom);

        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
        repeatItem.setOnClickListener(this::onRepeatClick);
        findViewById(com.tg.app.R.id.btn_submit_sound_light_alarm_plan).setOnClickListener(this::onSubmitClick);
    }

    private void selectAllDayPlan(View v) {
        planType = PLAN_TYPE_ALL_DAY;
        refreshViews();
    }

    private void onAllDayIconClick(View v) {
        planType = PLAN_TYPE_ALL_DAY;
        refreshViews();
    }

    private void onCustomPlanSelected(View v) {
        planType = PLAN_TYPE_CUSTOM;
        refreshViews();
    }

    private void onCustomIconClick(View v) {
        planType = PLAN_TYPE_CUSTOM;
        refreshViews();
    }

    private void onRepeatClick(View v) {
        // Sends the current flags; the edited ones come back through onActivityResult.
        Intent intent = new Intent(SoundLightAlarmPlanActivity.this, AreaAlarmPlanWeekActivity.class);
        intent.putExtra("ext_week_selects", weekSelects);
        startActivityForResult(intent, REQUEST_WEEK_SELECTS);
    }

    private void onStartTimeClick(View v) {
        showTimePicker(startTimeView);
    }

    private void onEndTimeClick(View v) {
        showTimePicker(endTimeView);
    }

    private void onSubmitClick(View v) {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        // Back always returns RESULT_OK with the current values, so leaving the page saves the
        // edits.
        finishWithResult();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onSetupFailed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without a seven-entry array, leaves the flags and label as
        // they were.
        if (requestCode == REQUEST_WEEK_SELECTS && resultCode == RESULT_OK && data != null) {
            char[] selects = data.getCharArrayExtra("ext_week_selects");
            if (selects != null && selects.length == 7) {
                weekSelects = selects;
                repeatItem.setContent(getRepeatLabel());
            }
        }
    }

    /**
     * Rebuilds every derived view from planType, the times and the week flags; call it after any
     * of them change.
     */
    public final void refreshViews() {
        allDayIcon.setImageResource(planType == PLAN_TYPE_ALL_DAY
                ? R.drawable.ic_brirolin_global_icon_radio_btn_yes
                : R.drawable.ic_brirolin_global_icon_radio_btn_no);
        customIcon.setImageResource(planType == PLAN_TYPE_CUSTOM
                ? R.drawable.ic_brirolin_global_icon_radio_btn_yes
                : R.drawable.ic_brirolin_global_icon_radio_btn_no);
        customContent.setVisibility(planType == PLAN_TYPE_CUSTOM ? View.VISIBLE : View.GONE);
        refreshTimeDisplay();
        repeatItem.setContent(getRepeatLabel());
    }

    public final String getRepeatLabel() {
        // Each flag starts true and is AND-ed per day, so a single day that breaks its pattern
        // clears it for good.
        boolean allWeek = true;
        boolean weekDay = true;
        boolean weekEnd = true;
        boolean noWeekDay = true;
        boolean noWeekEnd = true;
        // The week page stores Sunday, Saturday, then Friday back to Monday, so the first two
        // entries are the weekend and the last five the weekdays.
        for (int i = 0; i < weekSelects.length; i++) {
            boolean checked = (weekSelects[i] == '1');
            allWeek &= checked;
            if (i >= 2) {
                weekDay &= checked;
                noWeekDay &= !checked;
            } else {
                weekEnd &= checked;
                noWeekEnd &= !checked;
            }
        }

        // Only '1' counts as checked. "0011111" gives the weekday label, while "0111111" falls
        // through to custom because Saturday is also on. "1111111" gives the whole-day string,
        // "1100000" the weekend label, and "1010101" falls through to custom.
        if (allWeek) {
            return getString(R.string.whole_day);
        } else if (weekDay && noWeekEnd) {
            return getString(R.string.area_alarm_mode_plan_weekdays);
        } else if (noWeekDay && weekEnd) {
            return getString(R.string.area_alarm_mode_plan_weekends);
        } else {
            return getString(R.string.sound_light_alarm_plan_custom_time);
        }
    }

    public final void showTimePicker(final TextView source) {
        String value = source.getText().toString();
        // The picker starts from the text shown in the view, so text without a colon opens no
        // dialog.
        if (TextUtils.isEmpty(value) || !value.contains(":")) {
            return;
        }
        String[] pieces = value.split(":");
        View wheelView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_area_alarm_plan_week_time, null);
        // For "07:30" this gives "07" and "30"; setupWheel parses them to indexes 7 and 30, which
        // match the "%02d" entries at those positions.
        hour = pieces[0];
        minute = pieces[1];
        setupWheel((WheelView) wheelView.findViewById(com.tg.app.R.id.dialog_week_time_hour), 24, hour);
        setupWheel((WheelView) wheelView.findViewById(com.tg.app.R.id.dialog_week_time_minute), 60, minute);
        wheelView.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(this::onTimeDialogCancel);
        wheelView.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(v -> onTimeConfirmed(source, v));
        showTimeDialog(wheelView);
    }

    private void setupWheel(WheelView wheelView, int count, String selected) {
        wheelView.setItems(buildNumberList(count), Integer.parseInt(selected));
        // Hour and minute wheels share one listener and are told apart by their item count, 24
        // meaning hours.
        wheelView.setOnItemSelectedListener((index, item) -> onTimeItemSelected(count, index, item));
    }

    public final void onTimeItemSelected(int count, int index, String item) {
        if (count == 24) {
            hour = item;
        } else {
            minute = item;
        }
    }

    public final void onTimeDialogCancel(View v) {
        dismissDialog();
    }

    public final void onTimeConfirmed(TextView source, View v) {
        // If a wheel was never scrolled, its part keeps the value parsed from the view, so
        // confirming "22:00" untouched writes "22:00" back.
        String time = hour + ":" + minute;
        // Compared by reference: any view other than startTimeView updates the end time.
        if (source == startTimeView) {
            startTime = time;
        } else {
            endTime = time;
        }
        refreshTimeDisplay();
        dismissDialog();
    }

    public final void refreshTimeDisplay() {
        // Only the first two entries are shown; a list of exactly two hides the next-day marker,
        // and any other size shows it.
        List<String> times = DateUtil.getStartEndTime(startTime, endTime);
        startTimeView.setText(times.get(0));
        endTimeView.setText(times.get(1));
        nextDayTimeView.setVisibility(times.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void showTimeDialog(View content) {
        Dialog dialog = timeDialog;
        // While a dialog is showing, a second request is dropped together with its freshly
        // inflated content.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        timeDialog = new BottomFullDialog(this, content);
        timeDialog.setCancelable(true);
        // Taps outside the dialog still cancel it through setCanceledOnTouchOutside below.
        timeDialog.setOnTouchDismiss(false);
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
    }

    private void dismissDialog() {
        Dialog dialog = timeDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildNumberList(int max) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            list.add(String.format("%02d", i));
        }
        return list;
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("ext_sound_light_alarm_plan_type", planType);
        // An all-day plan always reports the whole-day string; a custom plan reports
        // getRepeatLabel, which is also the whole-day string when all seven days are on.
        intent.putExtra("ext_sound_light_alarm_plan_label",
                planType == PLAN_TYPE_ALL_DAY ? getString(R.string.whole_day) : getRepeatLabel());
        intent.putExtra("ext_sound_light_alarm_plan_start", startTime);
        intent.putExtra("ext_sound_light_alarm_plan_end", endTime);
        // Times and week flags are returned for both plan types, so the caller can pass them back
        // in as launch extras next time.
        intent.putExtra("ext_sound_light_alarm_plan_week_selects", weekSelects);
        setResult(RESULT_OK, intent);
        finish();
    }
}
