/*
 * Lets the user switch a notification quiet period on or off and pick its start and end times,
 * then posts the whole notification setting to the server after each change. initData reads a
 * NotifyDataBean and a device id from the launching Intent and fills the time labels and the
 * switch. Tapping a time label opens a bottom dialog with hour and minute wheels, whose picks are
 * held in the hour and minute fields until confirm. Confirming a time, or toggling the switch,
 * calls saveSettings, which rebuilds the quiet period from the on-screen labels and switch state,
 * so those views are what gets sent.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.BottomFullDialog;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.view.wheelview.WheelView;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.UndisturbedBean;
import com.tg.network.socket.http.TGHttp;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyMessageTimeSettingsActivity extends DeviceSettingsBaseActivity {

    /**
     * Intent extra keys: the launcher puts the parcelable NotifyDataBean under the first and the
     * long device id under the second.
     */
    public static final String NOTIFY_OBJECT = "notify_time_object";
    public static final String NOTIFY_DEVICE_ID = "notify_device_id";
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView nextDayView;
    private LinearLayout timeLayout;
    @SuppressLint("UseSwitchCompatOrMaterialCode")
    private Switch enableSwitch;
    /**
     * Two-digit text of the pick in progress, seeded from the tapped label, overwritten by the
     * wheel callbacks and read by onSubmitClick.
     */
    private String hour;
    private String minute;
    /**
     * At most one picker dialog is on screen, because showDialog returns early while this one is
     * showing.
     */
    private BottomFullDialog bottomDialog;
    /**
     * Null when the extra is missing, and then saveSettings sends nothing.
     */
    private NotifyDataBean notifyData;
    /**
     * Falls back to 0 when the Intent has no device id extra.
     */
    private long deviceId;

    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(com.welveto.custom.R.string.txt_disturb_period);
        timeLayout = findViewById(R.id.ll_1);

        startTimeView = findViewById(R.id.txt_start_time);
        endTimeView = findViewById(R.id.txt_end_time);
        nextDayView = findViewById(R.id.txt_next_day_time);

        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
    }

    private void onEndTimeClick(View v) {
        showTimePicker(endTimeView);
    }

    private void onStartTimeClick(View v) {
        showTimePicker(startTimeView);
    }

    /**
     * Nothing opens while the label is empty or has no colon, for example before initData has
     * filled it. For "22:30" the split gives "22" and "30", which seed hour and minute and start
     * the wheels at indexes 22 and 30. The submit lambda captures which label was tapped so that
     * only that end of the period is replaced.
     */
    private void showTimePicker(TextView chooseTimeText) {
        String timeText = chooseTimeText.getText().toString();
        if (TextUtils.isEmpty(timeText)) return;
        if (!timeText.contains(":")) return;

        String[] timeItems = timeText.split(":");
        View bottomView = LayoutInflater.from(this).inflate(R.layout.dialog_area_alarm_plan_week_time, null);
        hour = timeItems[0];
        minute = timeItems[1];

        WheelView wvHour = bottomView.findViewById(R.id.dialog_week_time_hour);
        WheelView wvMinute = bottomView.findViewById(R.id.dialog_week_time_minute);

        setupWheel(wvHour, 24, hour);
        setupWheel(wvMinute, 60, minute);

        bottomView.findViewById(R.id.dialog_week_time_cancle).setOnClickListener(this::onCancelClick);
        bottomView.findViewById(R.id.dialog_week_time_submit).setOnClickListener(v -> onSubmitClick(chooseTimeText, v));

        showDialog(bottomView);
    }

    private void setupWheel(WheelView wheel, int count, String currentTime) {
        // parseInt turns the label text into the wheel index because the items run "00", "01" and
        // so on in order, so "07" selects index 7. Text that is not a number makes parseInt throw
        // NumberFormatException.
        wheel.setItems(buildNumberList(count), Integer.parseInt(currentTime));
        // The item count tells onWheelSelected whether this wheel sets the hour (24) or the
        // minute.
        wheel.setOnItemSelectedListener((selectedIndex, item) -> onWheelSelected(count, selectedIndex, item));
    }

    private void onSubmitClick(TextView chooseTimeText, @NonNull View v) {
        // Both parts are zero-padded wheel items, so picking 8 and 5 gives "08:05".
        String selectedTime = String.format("%s:%s", hour, minute);
        String newStartTime = startTimeView.getText().toString();
        String newEndTime = endTimeView.getText().toString();
        if (chooseTimeText == startTimeView) {
            newStartTime = selectedTime;
        } else {
            newEndTime = selectedTime;
        }

        // The labels are updated before saving because buildUndisturbed reads its times back from
        // them.
        updateTimeText(newStartTime, newEndTime);
        saveSettings();
        // The dialog closes without waiting for the request; a failed request only shows a toast.
        dismissDialog();
    }

    /**
     * is_push is "1" only when the enabled push list is non-empty. The new quiet period is stored
     * into notifyData before the request, so the local copy keeps it even if the server call
     * fails.
     */
    private void saveSettings() {
        if (notifyData == null) return;
        UndisturbedBean undisturbed = buildUndisturbed();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", String.valueOf(deviceId));
        List<String> pushParams = notifyData.getEnabledPush_params();
        notifyData.setUndisturbed(undisturbed);
        String isPush = pushParams != null && pushParams.size() != 0 ? "1" : "0";
        params.put("is_push", isPush);
        params.put("push_interval", String.valueOf(notifyData.getInterval()));
        // Round-tripping the string map through JSON yields a JSONObject to which nested objects
        // and the list can be added.
        JSONObject object = JSON.parseObject(JSON.toJSONString(params));
        object.put("undisturbed", JSON.parseObject(JSON.toJSONString(undisturbed)));
        object.put("push_params", pushParams);
        TGHttp.getInstance().changeNotifySetting(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ClientObserver<ChangeNotifyBean>() {
                    @Override
                    public void onOtherError(String errMsg) {
                        showToast(com.welveto.custom.R.string.setting_fail);
                    }

                    @Override
                    public void onResponseError(int errcode, String errMsg) {
                        showToast(com.welveto.custom.R.string.setting_fail);
                    }

                    @Override
                    public void onSuccess(ChangeNotifyBean info) {
                        // On success the server's push params replace the local ones; a null reply
                        // changes nothing.
                        if (info == null || notifyData == null) return;
                        notifyData.setPush_params(info.getPush_params());
                    }
                });
    }

    @NonNull
    private UndisturbedBean buildUndisturbed() {
        String startTime = startTimeView.getText().toString();
        String endTime = endTimeView.getText().toString();
        // enableSwitch is assigned in initData, so this depends on initData having run first.
        boolean enabled = enableSwitch.isChecked();
        return UndisturbedBean.buildUndisturbedBean(startTime, endTime, enabled);
    }

    private void onWheelSelected(int count, int index, String item) {
        // A count of 24 identifies the hour wheel; any other count, here 60, updates the minute.
        if (count == 24) {
            hour = item;
        } else {
            minute = item;
        }
    }

    private void onCancelClick(View cancelView) {
        dismissDialog();
    }

    private void showDialog(View bottomView) {
        if (bottomDialog != null && bottomDialog.isShowing()) {
            return;
        }

        bottomDialog = new BottomFullDialog(this, bottomView);
        bottomDialog.setCancelable(true);
        // Touching outside cancels the dialog, while touching inside does not dismiss it.
        bottomDialog.setOnTouchDismiss(false);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.show();
    }

    private void dismissDialog() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_time_settings);
        hideActionBar();
        // initView must come first because initData writes to the views it looks up.
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        notifyData = intent.getParcelableExtra(NOTIFY_OBJECT);
        deviceId = intent.getLongExtra(NOTIFY_DEVICE_ID, 0);
        // Enabled only when on_off is present and not "off"; any other non-empty value, such as
        // "on", counts as enabled.
        boolean isEnable = notifyData != null && notifyData.getUndisturbed() != null && !StringUtils.isEmpty(notifyData.getUndisturbed().getOn_off()) && !notifyData.getUndisturbed().getOn_off().equals("off");
        timeLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);

        // Times are shown when enabled, or when both start and end are present even though the
        // period is off, so the labels keep the stored period.
        if (isEnable || (notifyData != null && notifyData.getUndisturbed() != null && !StringUtils.isEmpty(notifyData.getUndisturbed().getStart()) && !StringUtils.isEmpty(notifyData.getUndisturbed().getEnd()))) {
            updateTimeText(notifyData.getUndisturbed().getStart(), notifyData.getUndisturbed().getEnd());
        }
        enableSwitch = findViewById(R.id.sw_settings_device_picture_status);
        enableSwitch.setChecked(isEnable);
        // The listener is attached after setChecked so that setting the initial state does not
        // trigger saveSettings.
        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    private void updateTimeText(String start, String end) {
        // The first two entries are the start and end text. A list of exactly two hides the
        // next-day label, and any other size shows it.
        List<String> timeList = DateUtil.getStartEndTime(start, end);
        startTimeView.setText(timeList.get(0));
        endTimeView.setText(timeList.get(1));
        nextDayView.setVisibility(timeList.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle shows or hides the time rows and saves at once.
        timeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        saveSettings();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildNumberList(int count) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // "%02d" gives "00" to "23" or "00" to "59", matching the label format, so the
            // parseInt index lookup in setupWheel lines up.
            list.add(String.format("%02d", i));
        }
        return list;
    }

    @Override
    public void onSetupFailed() {

    }
}
