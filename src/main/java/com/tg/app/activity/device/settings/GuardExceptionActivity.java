/*
 * Shows and edits a device's guard settings: an on/off switch, a daily start/end window set in
 * whole hours, and a minimum interval in hours. Each onResume first asks GuardHelper for an
 * alarm-setup tip. A tip whose mSwitch is 1 replaces the settings with a panel holding an icon,
 * text and a buy button; otherwise the settings are shown and the guard data is fetched into
 * guardData and drawn by initData. Edits from the switch and both pickers are checked locally and
 * sent through requestNotifySetting. That method copies values into guardData only after the
 * server accepts them, and redraws from guardData on failure.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveto.custom.R;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.DimenUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.helper.GuardHelper;
import com.tg.app.view.wheelview.WheelView;
import com.tg.app.widget.BottomDialog;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGToast;
import com.tg.appcommon.router.TGBusiness;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.AIGuardDataBean;
import com.tg.data.http.entity.EmptyBean;
import com.tg.data.http.entity.MessageTipDataBean;

import java.util.ArrayList;
import java.util.List;

public class GuardExceptionActivity extends DeviceSettingsBaseActivity {

    private static final String TAG = "GuardExceptionActivity";
    public SettingItemSwitchView enableSwitch;

    public SettingItemTextViewEx timeItem;

    public SettingItemTextView descItem;

    public TextView startTimeView;
    public TextView endTimeView;
    public TextView nextDayTimeView;

    /**
     * Hosts the start/end hour wheel, while bottomDialog hosts the interval wheel; each is built
     * anew on every open unless the old one is still showing.
     */
    public BottomFullDialog fullDialog;
    public BottomDialog bottomDialog;

    /**
     * Picker state held between a wheel selection and its submit button: selectedInterval is the
     * shown item text with its hour suffix, selectedHour a bare hour number, and selectedMinute is
     * set to "00" on every open because only hours can be picked.
     */
    public String selectedInterval;
    public String selectedHour;
    public String selectedMinute;

    /**
     * Last server-accepted guard settings; it starts as an empty bean so the pickers can read
     * interval and maxInterval before queryGuardInfo returns, and a successful query replaces it
     * whole.
     */
    public AIGuardDataBean guardData = new AIGuardDataBean();
    public DeviceItem device;

    public LinearLayout cloudServiceNoneLayout;
    public Button buyButton;
    public TextView cloudDisableText;
    public ImageView errorImage;
    public LinearLayout settingsLayout;
    public LinearLayout aiTimeLayout;
    /**
     * Result of the last alarm-setup tip request, read by setCloudServiceVisible for the panel
     * content and by onBuyClick for the purchase url.
     */
    public MessageTipDataBean messageTip;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.guard);
        enableSwitch = findViewById(com.tg.app.R.id.sw_settings_device_picture_status);
        timeItem = findViewById(com.tg.app.R.id.ai_setting_time);
        descItem = findViewById(com.tg.app.R.id.ai_setting_desc);
        startTimeView = findViewById(com.tg.app.R.id.txt_start_time);
        endTimeView = findViewById(com.tg.app.R.id.txt_end_time);
        nextDayTimeView = findViewById(com.tg.app.R.id.txt_next_day_time);
        settingsLayout = findViewById(com.tg.app.R.id.ll_1);
        // Both time views open the same hour picker; the tapped view tells onTimeSubmit which end
        // of the window is being edited.
        startTimeView.setOnClickListener(this::onStartTimeClick);
        endTimeView.setOnClickListener(this::onEndTimeClick);
        cloudServiceNoneLayout = findViewById(com.tg.app.R.id.ll_playback_view_cloud_service_none);
        errorImage = findViewById(com.tg.app.R.id.image_error);
        cloudDisableText = findViewById(com.tg.app.R.id.cloud_service_disable);
        buyButton = findViewById(com.tg.app.R.id.btn_playback_view_buy);
        aiTimeLayout = findViewById(com.tg.app.R.id.ll_ai_time);
        timeItem.setOnClickListener(this::onTimeSettingClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_guard_exception);
        hideActionBar();
        initView();
        device = getIntent().getParcelableExtra("ext_device_info");
    }

    /**
     * Draws guardData onto the screen, with visibility and the time window following the switch
     * value (1 means on). Called after a successful query and after a failed update, where it
     * restores the last accepted state.
     */
    private void initData() {
        boolean enable;
        if (guardData != null) {
            enable = guardData.mSwitch == 1;
        } else {
            enable = false;
        }
        setAiSettingsVisible(enable);
        if (enable) {
            // The window texts are refreshed only when enabled; while off, the hidden views keep
            // their previous texts.
            showStartEndTime(guardData.start, guardData.end);
        }
        timeItem.setContent(guardData.interval + ResourcesUtil.getString(R.string.txt_hour));
        // The listener is removed around setChecked so that restoring the switch does not fire
        // onSwitchChanged and send another update.
        enableSwitch.setOnCheckedChangeListener(null);
        enableSwitch.setChecked(enable);
        enableSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    /**
     * Sends the full setting set in one call, so callers pass the unchanged fields straight from
     * guardData; a null device sends uuid "0". guardData changes only in onSuccess, so it holds
     * the last accepted values.
     */
    public void requestNotifySetting(int aiGuardSwitch, int interval, String start, String end) {
        GuardHelper.updateAiGuardInfo(aiGuardSwitch, device == null ? "0" : device.uuid, interval, start, end, new GuardHelper.GuardListener<EmptyBean>() {
            @Override
            public void onSuccess(EmptyBean data) {
                guardData.interval = interval;
                guardData.end = end;
                guardData.start = start;
                guardData.mSwitch = aiGuardSwitch;
            }

            @Override
            public void onError(int code, String msg) {
                // The edit is already on screen; redrawing from the untouched guardData rolls back
                // the switch, window and interval.
                TGToast.showToast(R.string.device_name_changed_failure);
                initData();

            }
        });
    }

    public final void onDialogCancelClick(View ignored) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }

    public final void onSwitchChanged(CompoundButton ignored, boolean isChecked) {
        // Update visibility
        setAiSettingsVisible(isChecked);
        // The settings are shown or hidden before the reply arrives; a failure undoes this through
        // initData.
        requestNotifySetting(isChecked ? 1 : 0, guardData.interval, guardData.start, guardData.end);
    }

    public final void setAiSettingsVisible(boolean visible) {
        settingsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        descItem.setVisibility(visible ? View.VISIBLE : View.GONE);
        aiTimeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * true shows the settings container; false hides it and the time row and shows the no-service
     * panel filled from messageTip. Each part of that panel appears only when its field is
     * non-empty, and the buy button needs both a label and a url.
     */
    public final void setCloudServiceVisible(boolean visible) {
        if (visible) {
            findViewById(com.tg.app.R.id.ll_layout).setVisibility(View.VISIBLE);
            cloudServiceNoneLayout.setVisibility(View.GONE);
        } else {
            findViewById(com.tg.app.R.id.ll_layout).setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.ll_ai_time).setVisibility(View.GONE);
            cloudServiceNoneLayout.setVisibility(View.VISIBLE);
            if (messageTip != null) {
                errorImage.setVisibility(StringUtils.isEmpty(messageTip.icon) ? View.GONE : View.VISIBLE);
                if (!StringUtils.isEmpty(messageTip.icon)) {
                    ImageUtils.loadImage(this, errorImage, messageTip.icon, false, false);
                }
                if (StringUtils.isEmpty(messageTip.tip)) {
                    cloudDisableText.setVisibility(View.GONE);
                } else {
                    cloudDisableText.setVisibility(View.VISIBLE);
                    cloudDisableText.setText(messageTip.tip);
                    cloudDisableText.setTypeface(null, Typeface.BOLD);
                    cloudDisableText.setTextColor(ResourcesUtil.getResources().getColor(R.color.message_item_ai_bg));
                }
                buyButton.setVisibility(StringUtils.isEmpty(messageTip.btnText) || StringUtils.isEmpty(messageTip.url) ? View.GONE : View.VISIBLE);
                buyButton.setText(messageTip.btnText);
                buyButton.setOnClickListener(this::onBuyClick);
            }
        }
    }

    private void showStartEndTime(String start, String end) {
        // The first two entries are the start and end display strings; any list size other than
        // two shows the next-day label.
        List<String> startEndTime = DateUtil.getStartEndTime(start, end, true);
        startTimeView.setText(startEndTime.get(0));
        endTimeView.setText(startEndTime.get(1));
        nextDayTimeView.setVisibility(startEndTime.size() == 2 ? View.GONE : View.VISIBLE);
    }

    private void onEndTimeClick(View ignored) {
        showTimePicker(endTimeView);
    }

    private void onStartTimeClick(View ignored) {
        showTimePicker(startTimeView);
    }

    private void onTimeSettingClick(View ignored) {
        showIntervalPicker();
    }


    /**
     * Opens an hour wheel preset from the tapped view's text; text without a colon opens nothing.
     * Minutes are fixed at "00", so "08:30" is offered as hour 08 and submitted as "08:00" if the
     * wheel is not moved.
     */
    private void showTimePicker(TextView textView) {
        String time = textView.getText().toString();
        if (TextUtils.isEmpty(time) || !time.contains(":")) {
            return;
        }
        String[] split = time.split(":");

        View inflate = LayoutInflater.from(this)
                .inflate(com.tg.app.R.layout.dialog_area_guard_plan_week_time, null);
        selectedHour = split[0];
        selectedMinute = "00";
        WheelView hour = inflate.findViewById(com.tg.app.R.id.dialog_week_time_hour);
        setupHourWheel(hour, 24, selectedHour);
        inflate.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(this::onCancelClick);
        inflate.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(v -> onTimeSubmit(textView, v));
        showBottomFullDialog(inflate);
    }

    private void dismissDialog() {
        if (fullDialog != null) {
            fullDialog.dismiss();
        }
    }

    /**
     * Does nothing while a time dialog is already showing, so a second tap cannot stack dialogs;
     * the view inflated for that tap is dropped.
     */
    private void showBottomFullDialog(View v) {
        if (fullDialog != null && fullDialog.isShowing()) {
            return;
        }
        fullDialog = new BottomFullDialog(this, v);
        fullDialog.setCancelable(true);
        fullDialog.setOnTouchDismiss(false);
        fullDialog.setCanceledOnTouchOutside(true);
        fullDialog.show();
    }

    private void setupHourWheel(WheelView wheel, int size, String select) {
        List<String> data = buildHourList(size);
        // The hour number doubles as the wheel index because the list holds hours 0 to size-1 in
        // order; "08" parses to 8 and selects the ninth item.
        wheel.setItems(data, Integer.parseInt(select));
        wheel.setOnItemSelectedListener(this::onHourSelected);
    }

    @SuppressLint("DefaultLocale")
    private List<String> buildHourList(int size) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // Items look like "07" plus the hour suffix, which parseHourValue cuts off again.
            data.add(String.format("%02d", i) + ResourcesUtil.getString(R.string.dialog_week_time_hour));
        }
        return data;
    }

    public final void onHourSelected(int ignoredIndex, String item) {
        // Stores the bare number, so picking the "07" item makes selectedHour "7" and the
        // submitted time "7:00".
        selectedHour = String.valueOf(parseHourValue(item));
        TGLog.d(TAG, "h = " + selectedHour);
    }

    /**
     * Reads the hour count before the first suffix it finds, trying txt_hour first and then the
     * time-wheel suffix. Empty text, or text with neither suffix, yields 0, which onIntervalSubmit
     * treats as no choice.
     */
    public final int parseHourValue(String item) {
        if (StringUtils.isEmpty(item)) {
            return 0;
        }
        int i = item.indexOf(ResourcesUtil.getString(R.string.txt_hour));
        if (i != -1) {
            return Integer.parseInt(item.substring(0, i));
        }

        i = item.indexOf(ResourcesUtil.getString(R.string.dialog_week_time_hour));
        if (i != -1) {
            return Integer.parseInt(item.substring(0, i));
        }
        return 0;
    }

    private void onCancelClick(View ignored) {
        dismissDialog();
    }

    /**
     * The edited value goes into currentTime when the start is edited and into itemTime when the
     * end is edited, so below currentTime is always the start and itemTime the end.
     */
    public final void onTimeSubmit(TextView v, View ignored) {
        String currentTime = String.format("%s:%s", selectedHour, selectedMinute);
        String itemTime;
        if (v == startTimeView) {
            itemTime = endTimeView.getText().toString();
        } else {
            itemTime = currentTime;
            currentTime = startTimeView.getText().toString();
        }
        String[] item = itemTime.split(":");
        String[] current = currentTime.split(":");
        // If either text does not split into exactly two parts, the length check is skipped and
        // the window is accepted.
        if (item.length == 2 && current.length == 2) {
            int startHour = Integer.parseInt(current[0]);
            int endHour = Integer.parseInt(item[0]);
            // Window length in whole hours, wrapping past midnight: 22:00 to 06:00 gives 6-22 =
            // -16, plus 24 = 8, and equal hours give 24. An 8-hour window against a 10-hour
            // interval is refused and the dialog stays open.
            int spanHours = endHour - startHour;
            if (spanHours <= 0) spanHours += 24;
            if (spanHours < guardData.interval) {
                TGToast.showToast(R.string.guard_select_times_desc);
                return;
            }
        }
        // The new window is shown before the reply; a failed request resets it through initData.
        showStartEndTime(currentTime, itemTime);
        requestNotifySetting(enableSwitch.isChecked() ? 1 : 0, guardData.interval, currentTime, itemTime);
        dismissDialog();
    }

    /**
     * Offers 1 to maxInterval hours with the current interval preselected. An interval outside
     * that range preselects 1 hour, and a maxInterval below 1 opens nothing.
     */
    public final void showIntervalPicker() {
        List<String> data = new ArrayList<>();
        int index = 0;
        for (int i = 1; i <= guardData.maxInterval; i++) {
            data.add(i+ResourcesUtil.getString(R.string.txt_hour));
            if (i == guardData.interval) {
                index = i - 1;
            }
        }
        if (data.size() == 0) return;

        View inflate = LayoutInflater.from(this).inflate(com.tg.app.R.layout.dialog_whee_guard_time, null);
        WheelView wheelView = inflate.findViewById(com.tg.app.R.id.dialog_week_time_hour);
        // Seeded with the preselected item so that submitting without scrolling keeps the current
        // value.
        selectedInterval = data.get(index);
        wheelView.setItems(data, index);
        wheelView.setOnItemSelectedListener(this::onIntervalSelected);
        inflate.findViewById(com.tg.app.R.id.dialog_week_time_cancle).setOnClickListener(this::onDialogCancelClick);
        inflate.findViewById(com.tg.app.R.id.dialog_week_time_submit).setOnClickListener(this::onIntervalSubmit);

        // A dialog that is already showing keeps its old content, and the newly inflated view is
        // dropped.
        if (bottomDialog == null || !bottomDialog.isShowing()) {
            bottomDialog = new BottomDialog(this, com.tg.app.R.style.ActionSheetDialogStyle, DimenUtil.dp2px(this, 10.0F));
            bottomDialog.setContentView(inflate);
            bottomDialog.show();
        }
    }

    public final void onIntervalSelected(int position, String item) {
        selectedInterval = item;
    }

    /**
     * The chosen interval is applied only if the shown start/end window is at least that many
     * hours long, using the same midnight wrap as onTimeSubmit. With 20:00 to 02:00 (6 hours), a
     * 7-hour pick is refused and the item keeps its old text. The dialog is closed first, so a
     * refused pick must be made again.
     */
    public final void onIntervalSubmit(View ignored) {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
        int h = parseHourValue(selectedInterval);
        // current time interval
        int hours = h == 0 ? guardData.interval : h;
        String start = startTimeView.getText().toString();
        String end = endTimeView.getText().toString();
        String[] item = start.split(":");
        String[] current = end.split(":");
        // -----item------current-----
        if (item.length == 2 && current.length == 2) {
            int nowHours = Integer.parseInt(item[0]);
            int futureHours = Integer.parseInt(current[0]);
            int interval = futureHours - nowHours;
            // cross day
            if (interval <= 0) interval += 24;
            if (interval < hours) {
                TGToast.showToast(R.string.guard_select_hour_desc);
                return;
            }
        }
        timeItem.setContent(selectedInterval);
        // Only the interval changes; start and end come from guardData, the last accepted window,
        // not from the views.
        requestNotifySetting(enableSwitch.isChecked() ? 1 : 0, hours, guardData.start, guardData.end);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the screen opened by the buy button checks again
        // which panel to show.
        loadAlarmSetupTip();
    }

    /**
     * A tip with mSwitch 1 shows the no-service panel and skips the guard query. No tip, another
     * mSwitch value, or a failed request shows the settings and fetches guard data.
     */
    public final void loadAlarmSetupTip() {
        GuardHelper.getAlarmSetupTip(device, new GuardHelper.GuardListener<MessageTipDataBean>() {
            @Override
            public void onSuccess(MessageTipDataBean messageTipDataBean) {
                messageTip = messageTipDataBean;
                if (messageTipDataBean != null && messageTipDataBean.mSwitch == 1) {
                    setCloudServiceVisible(false);

                } else {
                    setCloudServiceVisible(true);
                    queryGuardInfo();
                }
            }

            @Override
            public void onError(int code, String msg) {
                setCloudServiceVisible(true);
                queryGuardInfo();
            }
        });
    }

    public final void queryGuardInfo() {
        // A null result or an error leaves guardData and the screen as they were.
        GuardHelper.getAiGuardInfo(device, new GuardHelper.GuardListener<AIGuardDataBean>() {
            @Override
            public void onSuccess(AIGuardDataBean aiGuardDataBean) {
                if (aiGuardDataBean != null) {
                    guardData = aiGuardDataBean;
                    initData();
                }
            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }


    /**
     * Reached only from the buy button, which setCloudServiceVisible wires up only when messageTip
     * is set.
     */
    public final void onBuyClick(View ignored) {
        TGBusiness.getAppModule().openServePlay(this, messageTip.url, device.id, device.uuid, 0, 1);
    }

    @Override
    public void onSetupFailed() {

    }
}
