/*
 * Lets the user add one scheduled time range, or edit an existing one, within a camera's list of
 * timer entries, and sends the whole list to the camera. The list, the index being edited and the
 * device info come from the launching intent; editing fills the start and end times and the repeat
 * days from the chosen entry. Time pickers and a weekday dialog write into `startTimeText`,
 * `endTimeText` and `selectedWeekDays`, and `saveTimeAction` reads those back to build the entry.
 * The activity closes once the camera reports a result for command 1160 through
 * `receiveIOCtrlData`.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welveto.custom.R;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemCheckBoxView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.Packet;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGAlertDialog;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.TimeActionBean;
import com.tg.data.media.OnICameraListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 多时间段添加
 */
public class AddTimeActionActivity extends DeviceSettingsBaseActivity implements OnICameraListener {

    public static final String TAG = "AddTimeActionActivity";
    public BottomDialog repeatDialog;
    public BottomFullDialog bottomFullDialog;

    /**
     * Two-digit strings such as "07" taken from the wheel pickers; `onTimePicked` joins them into
     * "HH:mm".
     */
    public String selectedHour, selectedMinute;
    public Camera camera;
    public TextView startTimeText, endTimeText, nextDayTimeText;
    public SettingItemTextView repeatItem;
    /**
     * -1 means a new entry is being added; otherwise it is an index into `timeActionBeans`.
     */
    public int editPosition = -1;
    public DeviceSettingsInfo deviceSettingsInfo;
    public DeviceItem deviceItem;
    /**
     * Day numbers with 0 for Sunday through 6 for Saturday; each set bit `1 << day` forms the
     * repeat mask.
     */
    public final List<Integer> selectedWeekDays = new ArrayList<>();
    /**
     * The full timer list; it is sent whole to the camera on save, not just the edited entry.
     */
    public final List<TimeActionBean> timeActionBeans = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_time_action);
        hideActionBar();
        initData();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void initData() {
        // The list is copied into `timeActionBeans` so that a new entry can be appended to it on
        // save.
        ArrayList<TimeActionBean> list = getIntent().getParcelableArrayListExtra("add_time_action_bean_list");
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // The camera is looked up by the settings uuid, so with no settings extra there is no
        // camera and nothing is registered.
        camera = deviceSettingsInfo == null ? null : CameraHub.getInstance().getCamera(deviceSettingsInfo.uuid);
        editPosition = getIntent().getIntExtra("add_time_action_bean_position", -1);
        if (camera != null) {
            // Registering routes the device's replies to `receiveIOCtrlData`, which finishes the
            // screen after a save.
            camera.registerICameraListenerAndConnect(this);
            if (!camera.isConnected()) {
                camera.connect();
            }
        }
        timeActionBeans.clear();
        timeActionBeans.addAll(list);
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.settings_times);
        findViewById(com.tg.app.R.id.ib_settings_back_toolbar).setOnClickListener(v -> {
            // Back asks for confirmation; the positive button finishes without saving and the
            // negative one only closes the dialog.
            new TGAlertDialog(this)
                    .builder()
                    .setTitle(R.string.map_cannel_save_tilte)
                    .setPositiveButton(R.string.txt_cannel_save, this::onDiscardClick)
                    .setNegativeButton(R.string.brirolin_cancel, v1 -> {

                    }).show();
        });
        findViewById(com.tg.app.R.id.ib_settings_right_toolbar).setOnClickListener(this::onSaveClicked);
        startTimeText = findViewById(com.tg.app.R.id.txt_start_time);
        endTimeText = findViewById(com.tg.app.R.id.txt_end_time);
        nextDayTimeText = findViewById(com.tg.app.R.id.txt_next_day_time);
        startTimeText.setOnClickListener(this::onStartTimeClicked);
        endTimeText.setOnClickListener(this::onEndTimeClicked);
        repeatItem = findViewById(com.tg.app.R.id.rl_times_repeat);
        repeatItem.setOnClickListener(this::onRepeatClicked);
        // Only a valid edit index pre-fills the form; a new entry keeps the layout's default times
        // and an empty day list.
        if (editPosition != -1 && editPosition < timeActionBeans.size()) {
            TimeActionBean timeActionBean = timeActionBeans.get(editPosition);
            setStartEndTime(timeActionBean.from.getTimeStr(), timeActionBean.to.getTimeStr());
            if (timeActionBean.repeat > 0) {
                // Passing `selectedWeekDays` fills it from the stored mask, so a save made without
                // opening the weekday dialog keeps the old days.
                String repeatStr = getTimeActionStr(timeActionBean.repeat, selectedWeekDays);
                repeatItem.setContent(repeatStr);
            } else {
                repeatItem.setContent(R.string.no_repeat);
            }
        }
    }

    private void onStartTimeClicked(View v) {
        showTimePicker(startTimeText);
    }

    private void onEndTimeClicked(View view) {
        showTimePicker(endTimeText);
    }

    private void onRepeatClicked(View view) {
        showWeekSelectDialog();
    }

    private void onSaveClicked(View v) {
        saveTimeAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void receiveIOCtrlData(int type, byte[] data) {
        // Only reply type 1 is read: a little-endian int command at byte offset 0 and its result
        // at offset 4.
        if (type == 1) {
            int command = Packet.byteArrayToInt_Little(data, 0);
            int result = Packet.byteArrayToInt_Little(data, 4);
            if (command == 1160) {
                TGLog.d(TAG, "command:" + command + ",result:" + result);
                // A result of 0 shows the success toast and any other value shows the error toast;
                // the screen closes in both cases.
                TGToast.showToast(result == 0 ? R.string.add_success : R.string.ap_add_deivce_error);
                finish();
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }

    private void onTimeDialogCancelClicked(View v) {
        dismissDialog();
    }

    public final void onWeekDialogCancelClicked(View v) {
        if (repeatDialog != null) {
            repeatDialog.dismiss();
        }
    }

    public final void saveTimeAction() {
        TimeActionBean timeActionBean = null;
        // A new entry is appended and `editPosition` is moved to its index, so a second save
        // updates the same entry instead of adding another.
        if (editPosition == -1) {
            TimeActionBean timeActionBean1 = new TimeActionBean();
            timeActionBean1.size = 20;
            timeActionBean1.action = 1;
            timeActionBean1.state = 1;
            timeActionBean1.oldState = 0;
            timeActionBeans.add(timeActionBean1);
            editPosition = timeActionBeans.size() - 1;
            timeActionBean = timeActionBean1;
        } else if (editPosition < timeActionBeans.size() && editPosition > -1) {
            timeActionBean = timeActionBeans.get(editPosition);
        }
        // The mask is rebuilt from `selectedWeekDays`; each day appears once, so the sum equals a
        // bitwise OR. Example: Monday (1) and Wednesday (3) give 2 + 8 = 10.
        timeActionBean.repeat = 0;
        for (int i = 0; i < selectedWeekDays.size(); i++) {
            timeActionBean.repeat += 1 << selectedWeekDays.get(i);
        }
        // The labels are expected to hold "HH:mm" text, as `setStartEndTime` writes it; each part
        // is stored as a byte, and seconds and reserved are zeroed.
        String[] starts = startTimeText.getText().toString().split(":");
        String[] ends = endTimeText.getText().toString().split(":");
        timeActionBean.from.hour = (byte) Integer.parseInt(starts[0]);
        timeActionBean.from.minute = (byte) Integer.parseInt(starts[1]);
        timeActionBean.from.second = 0;
        timeActionBean.from.reserved = 0;
        timeActionBean.to.hour = (byte) Integer.parseInt(ends[0]);
        timeActionBean.to.minute = (byte) Integer.parseInt(ends[1]);
        timeActionBean.to.second = 0;
        timeActionBean.to.reserved = 0;
        // The whole list is sent; the camera's reply arrives in `receiveIOCtrlData`.
        CameraHelper.sendCMDTimerTask(camera, timeActionBeans);
    }

    public final void showBottomFullDialog(View view) {
        // Skipping while a dialog is already showing stops a second tap from stacking another
        // picker.
        if (bottomFullDialog != null && bottomFullDialog.isShowing()) {
            return;
        }
        bottomFullDialog = new BottomFullDialog(this, view);
        bottomFullDialog.setCancelable(true);
        // Touches inside the dialog do not close it, while touches outside it do.
        bottomFullDialog.setOnTouchDismiss(false);
        bottomFullDialog.setCanceledOnTouchOutside(true);
        bottomFullDialog.show();
    }

    public final void dismissDialog() {
        if (bottomFullDialog != null) {
            bottomFullDialog.dismiss();
        }
    }

    public final void showTimePicker(TextView textView) {
        String time = textView.getText().toString();
        // Without "HH:mm" text there is no starting value for the wheels, so no picker opens.
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return;
        }
        String[] split = time.split(":");
        View timePickerView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_area_alarm_plan_week_time, null);
        // The current values are stored before any scrolling, so confirming without moving a wheel
        // keeps the shown time.
        selectedHour = split[0];
        selectedMinute = split[1];
        WheelView timeHour = timePickerView.findViewById(com.tg.app.R.id.dialog_week_time_hour);
        WheelView timeMinute = timePickerView.findViewById(com.tg.app.R.id.dialog_week_time_minute);
        // The value 24 also marks this wheel as the hour wheel in `onWheelItemSelected`.
        setupWheel(timeHour, 24, selectedHour);
        setupWheel(timeMinute, 60, selectedMinute);
        timePickerView.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(this::onTimeDialogCancelClicked);
        // The tapped label is captured so that `onTimePicked` knows whether the start or the end
        // is being set.
        timePickerView.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(v -> onTimePicked(textView, v));
        showBottomFullDialog(timePickerView);
    }

    @SuppressLint("DefaultLocale")
    public final List<String> buildNumberList(int size) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String format = String.format("%02d", i);
            list.add(format);
        }
        return list;
    }

    /**
     * The hour wheel is told apart by its size of 24; any other size counts as the minute wheel.
     */
    public final void onWheelItemSelected(int maxSize, int selectedIndex, String selectedItem) {
        if (maxSize == 24) {
            selectedHour = selectedItem;
        } else {
            selectedMinute = selectedItem;
        }
    }

    public final void onTimePicked(TextView textView, View v) {
        // Only the edited side is replaced, and both ends go through `setStartEndTime` so the
        // next-day label is reevaluated against the other end.
        String pickedTime = String.format("%s:%s", selectedHour, selectedMinute);
        String start = startTimeText.getText().toString();
        String end = endTimeText.getText().toString();
        if (textView == startTimeText) {
            start = pickedTime;
        } else {
            end = pickedTime;
        }
        setStartEndTime(start, end);
        dismissDialog();
    }

    public final void setupWheel(WheelView wheelView, int maxSize, String time) {
        List<String> list = buildNumberList(maxSize);
        // Example: the text "07" parses to 7, which selects "07", the eighth item.
        wheelView.setItems(list, Integer.parseInt(time));
        wheelView.setOnItemSelectedListener((selectedIndex, selectedItem) -> onWheelItemSelected(maxSize, selectedIndex, selectedItem));
    }

    public final void setStartEndTime(String start, String end) {
        // The helper returns the start and end labels first; a list of exactly two hides the
        // next-day label and any other size shows it.
        List<String> timeList = DateUtil.getStartEndTime(start, end);
        startTimeText.setText(timeList.get(0));
        endTimeText.setText(timeList.get(1));
        nextDayTimeText.setVisibility(timeList.size() == 2 ? View.GONE : View.VISIBLE);
    }

    public final void showWeekSelectDialog() {
        View view = LayoutInflater.from(this).inflate(com.tg.app.R.layout.activity_week_select, null);
        SettingItemCheckBoxView mondayView = view.findViewById(com.tg.app.R.id.cb_monday);
        SettingItemCheckBoxView tuesdayView = view.findViewById(com.tg.app.R.id.cb_tuesday);
        SettingItemCheckBoxView wednesdayView = view.findViewById(com.tg.app.R.id.cb_wednesday);
        SettingItemCheckBoxView thursdayView = view.findViewById(com.tg.app.R.id.cb_thursday);
        SettingItemCheckBoxView fridayView = view.findViewById(com.tg.app.R.id.cb_friday);
        SettingItemCheckBoxView saturdayView = view.findViewById(com.tg.app.R.id.cb_saturday);
        SettingItemCheckBoxView sundayView = view.findViewById(com.tg.app.R.id.cb_sunday);
        // The boxes are pre-checked from the current days, using 0 for Sunday through 6 for
        // Saturday.
        for (int i = 0; i < selectedWeekDays.size(); ++i) {
            switch (selectedWeekDays.get(i)) {
                case 0:
                    sundayView.setChecked(true);
                    break;
                case 1:
                    mondayView.setChecked(true);
                    break;
                case 2:
                    tuesdayView.setChecked(true);
                    break;
                case 3:
                    wednesdayView.setChecked(true);
                    break;
                case 4:
                    thursdayView.setChecked(true);
                    break;
                case 5:
                    fridayView.setChecked(true);
                    break;
                case 6:
                    saturdayView.setChecked(true);
                    break;
                default:
            }
        }

        // In this layout `btn_pos` only closes the dialog and `btn_neg` applies the selection.
        view.findViewById(com.tg.app.R.id.btn_pos).setOnClickListener(this::onWeekDialogCancelClicked);
        view.findViewById(com.tg.app.R.id.btn_neg).setOnClickListener(v -> applyWeekSelection(mondayView, tuesdayView, wednesdayView, thursdayView, fridayView, saturdayView, sundayView, v));
        // If a dialog is already showing, the view just built is discarded and the open dialog
        // stays as it is.
        if (repeatDialog != null && repeatDialog.isShowing()) {
            return;
        }
        repeatDialog = new BottomDialog(this, com.tg.app.R.style.ActionSheetDialogStyle);
        repeatDialog.setContentView(view);
        repeatDialog.show();
    }

    public final void applyWeekSelection(SettingItemCheckBoxView mondayView, SettingItemCheckBoxView tuesdayView, SettingItemCheckBoxView wednesdayView, SettingItemCheckBoxView thursdayView, SettingItemCheckBoxView fridayView, SettingItemCheckBoxView saturdayView, SettingItemCheckBoxView sundayView, View v) {
        // The list is rebuilt with Monday to Saturday first and Sunday (0) last, the same order
        // `getTimeActionStr` produces.
        selectedWeekDays.clear();
        if (mondayView.isChecked()) {
            selectedWeekDays.add(1);
        }
        if (tuesdayView.isChecked()) {
            selectedWeekDays.add(2);
        }
        if (wednesdayView.isChecked()) {
            selectedWeekDays.add(3);
        }
        if (thursdayView.isChecked()) {
            selectedWeekDays.add(4);
        }
        if (fridayView.isChecked()) {
            selectedWeekDays.add(5);
        }
        if (saturdayView.isChecked()) {
            selectedWeekDays.add(6);
        }
        if (sundayView.isChecked()) {
            selectedWeekDays.add(0);
        }
        if (selectedWeekDays.size() > 0) {
            // The mask is only used here for the label; the days are stored again from
            // `selectedWeekDays` on save. Example: all seven boxes give 127, which shows the
            // every-day text.
            int repeat = 0;
            for (int o = 0; o < selectedWeekDays.size(); ++o) {
                repeat += (1 << selectedWeekDays.get(o));
            }
            String repeatStr = getTimeActionStr((short) repeat);
            repeatItem.setContent(repeatStr);
        } else {
            repeatItem.setContent(R.string.no_repeat);
        }
        if (repeatDialog != null) {
            repeatDialog.dismiss();
        }
    }

    private void onDiscardClick(View view) {
        finish();
    }

    public static String getTimeActionStr(short repeat) {
        // Null means the label is built without writing any day numbers back.
        return getTimeActionStr(repeat, null);
    }

    public static String getTimeActionStr(short repeatWeek, List<Integer> selectedWeekDays) {
        // 0 means no repeat days. 127 has all seven bits set, which means every day, and fills
        // selectedWeekDays with all seven days before returning.
        if (repeatWeek == 0) {
            return ResourcesUtil.getString(R.string.no_repeat);
        }
        if (repeatWeek == 127) {
            if (selectedWeekDays != null) {
                // Days 1 to 6 go in first and Sunday last, matching the order of
                // `applyWeekSelection`; the list is appended to, never cleared.
                for (int i = 1; i < 7; ++i) {
                    selectedWeekDays.add(i);
                }
                selectedWeekDays.add(0);
            }
            return ResourcesUtil.getString(R.string.area_alarm_mode_plan_every_day);
        }

        // bits of the repeat mask, lowest first (bit 0 is Sunday)
        List<Integer> tempList = new ArrayList<>();
        // Example: 10 gives bits [0, 1, 0, 1], so index 1 maps to `weekArray[0]` and index 3 maps
        // to `weekArray[2]`, adding days 1 and 3.
        for (int db = repeatWeek; db > 0; db /= 2) {
            tempList.add(db % 2);
        }
        List<String> selectedList = new ArrayList<>();
        String[] weekArray = ResourcesUtil.getResources().getStringArray(R.array.weeks);
        String sundayStr = "";
        for (int i = 0; i < tempList.size(); ++i) {
            if (tempList.get(i) == 1) {
                // Bit 0 is Sunday, which is held back so that it appears last, using
                // `weekArray[6]`; each other bit i maps to `weekArray[i - 1]`.
                if (i == 0) {
                    sundayStr = weekArray[6];
                } else {
                    selectedList.add(weekArray[i - 1]);
                    if (selectedWeekDays != null) {
                        selectedWeekDays.add(i);
                    }
                }
            }
        }
        if (!StringUtils.isEmpty(sundayStr)) {
            selectedList.add(sundayStr);
            if (selectedWeekDays != null) {
                selectedWeekDays.add(0);
            }
        }
        // The day names are joined with the ideographic comma U+3001.
        return StringUtils.join(selectedList, "\u3001");
    }
}
