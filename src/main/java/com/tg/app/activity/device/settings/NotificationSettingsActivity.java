/*
 * Screen for one device's push notifications: which event types push, the minimum push interval,
 * and a summary of the do-not-disturb window. A cached NotifyDataBean is shown first and then
 * replaced by a server read. initData turns the bean's items into NotificationSetting rows and
 * sets the master switch from them. Changing a row, the master switch or the interval runs
 * applyNotificationSelections, which fixes visibility and calls pushNotifySettings to update the
 * cache and send the change; restoreAcceptedInterval rolls the interval back on failure. The
 * static syncAlarmPushPermission turns a device's pushes off from outside the screen, using a
 * shared uuid set to avoid duplicate close requests.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welveto.custom.R;
import com.welveto.custom.base.DefenceBean;
import com.welveto.custom.base.SettingData;
import com.hjq.permissions.XXPermissions;
import com.zaldefen.view.BottomFullDialog;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.brirolin.base.toolkit.DateUtil;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.base.toolkit.TGThreadPool;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.adapter.NotificationSettingAdapter;
import com.tg.app.adapter.SettingAdapter;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceFeatureHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.NotifyPermissionHelper;
import com.tg.app.view.OpenNotifyMessageView;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceItemHelper;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;
import com.tg.data.http.entity.UndisturbedBean;
import com.tg.data.media.OnICameraListener;
import com.tg.message.msg.NotificationSetting;
import com.widget.TGListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 新消息通知
 */
public class NotificationSettingsActivity extends DeviceSettingsBaseActivity implements NotifyPermissionHelper.NotifyPermissionListener, OnICameraListener {

    public static final String LOG_TAG = "NotificationSettingsActivityTAG";
    public static final String EXT_SERVER_AI_OPEN = "server_ai_open";
    public final static int FROM_DEVICE = 0, FROM_ACCOUNT = 1;
    /**
     * Thread-safe set of device uuids whose close request is in flight or has succeeded. Set.add
     * returns false for a uuid already present, so syncAlarmPushPermission sends one close per
     * uuid until the uuid is removed by a reopen or a failure.
     */
    public static final Set<String> closingPushUuids = ConcurrentHashMap.newKeySet();

    public SettingItemSwitchView allMessageSwitch;
    public final boolean legacyFlag = false;
    public Camera camera;
    public DeviceFeature deviceFeature;
    public NotificationSettingAdapter notificationAdapter;
    /**
     * Rows shown by notificationAdapter, rebuilt from notifyData in initData and flipped in place
     * by the switches. They keep the bean's item order, minus the filtered items.
     */
    public final List<NotificationSetting> notificationSettings = new ArrayList<>();
    public LinearLayout notificationSettingsLayout;
    public SettingItemTextView notificationSettingItem;
    /**
     * Working copy of the device's push configuration. Cache and server reads replace it, and
     * pushNotifySettings and restoreAcceptedInterval change it in place before saving it back to
     * the cache.
     */
    public NotifyDataBean notifyData;
    public long deviceId;
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;
    public SettingAdapter intervalAdapter;
    /**
     * intervalData, intervalLabels and intervalValues are parallel: index i in each is the same
     * interval option.
     */
    public final ArrayList<SettingData> intervalData = new ArrayList<SettingData>();
    public String[] intervalLabels;
    public List<Integer> intervalValues = new ArrayList<>();
    /**
     * selectedIntervalIndex is the last interval index loaded or accepted by the server, and
     * savedIntervalIndex is the pending choice. For example, the server sends 300 (index 2), so
     * both are 2. The user picks 600, so saved becomes 3. If the push fails,
     * restoreAcceptedInterval puts the UI back on index 2.
     */
    public int selectedIntervalIndex = 0;
    public int savedIntervalIndex = 0;
    public TGListView intervalListView;
    public SettingItemTextView sensitivityItem;
    public boolean hasResumed = false;
    /**
     * Starts true so the settings block stays hidden until checkNotifyPermission in initView
     * reports a grant.
     */
    public boolean notifyPermissionDenied = true;
    public OpenNotifyMessageView openNotifyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this runs
        // before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_notification_settings);

        // Order matters: getIntentData sets deviceItem and the cached notifyData, and initCamera
        // uses deviceItem as a fallback and fills deviceFeature. initView reads deviceFeature and
        // notifyData. initIntervalList builds the interval arrays and then starts the server load.
        getIntentData();
        initCamera();
        initView();
        backClickEvent();
        
        initIntervalList();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing "from" extra counts as FROM_ACCOUNT. In that case settingsInfo stays null,
        // deviceId stays 0 (it is sent as device_id in pushNotifySettings) and the title is not
        // set.
        int dataFrom = intent.getIntExtra("from", FROM_ACCOUNT);

        deviceItem = intent.getParcelableExtra("ext_device_info");
        if (dataFrom == FROM_DEVICE) {
            settingsInfo = intent.getParcelableExtra("settings_ext_device_info");
            deviceId = settingsInfo == null ? 0 : settingsInfo.deviceID;
            if (settingsInfo == null) {
                settingsInfo = new DeviceSettingsInfo();
            }
            initTitle();
        }
        if (deviceItem != null) {
            // The cached configuration is keyed by device uuid, so the screen can show the last
            // known state before the network answers.
            notifyData = (NotifyDataBean) DeviceTypeStorage.getRemotePushConfigure(this, deviceItem.uuid, NotifyDataBean.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // The listener is registered again in onResume, so camera callbacks reach this screen
            // only while it is in the foreground.
            camera.unregisterICameraListener(this);
        }
    }

    public final void initTitle() {
        RelativeLayout topView = findViewById(com.tg.app.R.id.topView);
        TextView titleView = topView.findViewById(com.tg.app.R.id.device_name);
        titleView.setText(R.string.new_notification);
    }

    public final void checkNotifyPermission(boolean fromClickBtn) {
        if (fromClickBtn) {
            requestNotifyPermission();
        } else {
            // On the non-click path the current grant state is applied directly with no prompt.
            // The callbacks are given null as the permission list.
            if (XXPermissions.isGranted(this, "android.permission.NOTIFICATION_SERVICE")) {
                onNotificationGranted(null, true);
            } else {
                onNotificationDenied(null);
            }
        }
    }

    public final void hideLineView() {
        // Runs on the UI thread through TGThreadPool. It trims the divider of the last item and
        // re-applies the permission-based visibility of the settings block.
        TGThreadPool.executeOnUiThread(() -> {
            LinearLayout liContainer = findViewById(com.tg.app.R.id.ll_nofification_settings);
            DeviceSettingHelper.hideLineViewOfLastItem(liContainer, 2);
            notificationSettingsLayout.setVisibility(notifyPermissionDenied ? View.GONE : View.VISIBLE);
        });
    }

    @Override
    public void initView() {
        openNotifyView = (OpenNotifyMessageView) findViewById(com.tg.app.R.id.rel_notification_settings);
        notificationSettingsLayout = findViewById(com.tg.app.R.id.ll_nofification_settings);

        // Runs before the other setup so notifyPermissionDenied is already correct when
        // hideLineView and updateSettingsVisibility read it.
        checkNotifyPermission(false);

        TGListView settingList = findViewById(com.tg.app.R.id.setting_list);
        notificationAdapter = new NotificationSettingAdapter(this);
        // The adapter reports each row toggle along with the switch view, so
        // onSettingSwitchChanged can undo the toggle when offline.
        notificationAdapter.setOnSwitchListener((isChecked, setting, position, switchView) -> onSettingSwitchChanged(isChecked, setting, position, switchView));
        settingList.setAdapter(notificationAdapter);

        allMessageSwitch = findViewById(com.tg.app.R.id.rl_all_message_body);
        notificationSettingItem = findViewById(com.tg.app.R.id.rl_settings_notification_settings);
        sensitivityItem = findViewById(com.tg.app.R.id.rl_settings_sensitivity);

        allMessageSwitch.setSwitchOnClickListener(v -> onSwitchClicked(v));
        notificationSettingItem.setOnClickListener(v -> onIntervalClick(v));
        openNotifyView.getButton().setOnClickListener(v -> onEnablePermissionClick(v));

        initAllMessageLabel();

        sensitivityItem.setOnClickListener(v -> onSensitivityClick(v));
        findViewById(com.tg.app.R.id.settings_tumble).setOnClickListener(v-> openBackgroundPermissionSetting(v));

        // The tumble entry is shown only when DeviceFeatureHelper reports support for this
        // device's feature record.
        findViewById(com.tg.app.R.id.settings_tumble).setVisibility(!DeviceFeatureHelper.isSupportTumble(deviceFeature) ? View.GONE : View.VISIBLE);

        hideLineView();
        // initIntervalList has not run yet, so intervalValues is still empty and indexOf returns
        // -1. Only the rows and the do-not-disturb text come from the cache here; the interval
        // label appears once loadNotifySettings answers.
        if (notifyData != null) {
            updateSensitivityText();
            applyNotifyData(notifyData);
        }
    }

    private void initCamera() {
        String uuid = getIntent().getStringExtra("camera_ext_uuid");
        camera = CameraHub.getInstance().getCamera(uuid);
        // If the uuid extra finds no camera, the lookup is retried with a basic device built from
        // deviceItem.
        if (camera == null) camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));

        if (camera != null) {
            camera.registerICameraListener(this);
            deviceFeature = DeviceFeatureObjectBox.queryDeviceFeature(camera.uid);
        }
        // The defence audio request is sent only for devices with supportCapDefence; its reply
        // comes back through receiveIOCtrlData.
        if (deviceFeature != null && deviceFeature.supportCapDefence) CameraHelper.getDefenceAudio(camera);
    }

    public final void initAllMessageLabel() {
        allMessageSwitch.setText(ResourcesUtil.getString(R.string.text_enable_notifications));
    }

    private void onSwitchClicked(View view) {
        updateAllMessageState();
    }

    public final void updateAllMessageState() {
        // The switch has already toggled on click. When offline it is flipped back and a toast is
        // shown, and the rows are left unchanged. When online, every row copies the master state,
        // and interval 0 tells pushNotifySettings to keep the current interval.
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            allMessageSwitch.setChecked(!allMessageSwitch.isChecked());
            showToast(R.string.txt_network_anomaly);
        } else {
            for (NotificationSetting setting : notificationSettings) {
                setting.enabled = allMessageSwitch.isChecked();
            }
            applyNotificationSelections(0);
        }
    }

    public final void onSettingSwitchChanged(boolean isChecked, final NotificationSetting item, final int position, SettingItemSwitchView switchView) {
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            // Same offline rule as the master switch: the row is flipped back and the item is left
            // unchanged.
            switchView.setChecked(!switchView.isChecked());
            showToast(R.string.txt_network_anomaly);
        } else {
            item.enabled = isChecked;
            applyNotificationSelections(0);
        }
    }

    public final void updateSettingsVisibility(boolean hideAllSettings) {
        // true means no event type is enabled: the master switch goes off, and the rows, the
        // advanced section, the time item and the interval item are all hidden.
        if (hideAllSettings) {
            allMessageSwitch.setChecked(false);
            notificationSettingsLayout.setVisibility(View.GONE);
            findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.GONE);
            sensitivityItem.setVisibility(View.GONE);
            notificationSettingItem.setVisibility(View.GONE);
        } else {
            allMessageSwitch.setChecked(true);
            // When showing, the rows and the advanced section still depend on the permission
            // state. Car devices hide the time item, and lock bells hide both the time and
            // interval items.
            notificationSettingsLayout.setVisibility(notifyPermissionDenied ? View.GONE:View.VISIBLE);
            if(!notifyPermissionDenied) {
                findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.VISIBLE);
            }

            if (settingsInfo != null && settingsInfo.isCar) {
                sensitivityItem.setVisibility(View.GONE);
                notificationSettingItem.setVisibility(View.VISIBLE);
            } else {
                sensitivityItem.setVisibility(View.VISIBLE);
                sensitivityItem.setVisibility(View.VISIBLE);
                notificationSettingItem.setVisibility(View.VISIBLE);
            }
            if (deviceItem != null && DeviceTypeHelper.isLockBell(deviceItem.device_type)) {
                sensitivityItem.setVisibility(View.GONE);
                notificationSettingItem.setVisibility(View.GONE);
            }
        }
    }

    private void onIntervalClick(View view) {
        showSettingWifiDialog();
    }

    private void onSensitivityClick(View view) {
        // Opens the do-not-disturb editor with the device id and the current bean. Coming back
        // triggers onResume, which reloads the settings and refreshes the summary text.
        Intent intent = new Intent(this, NotifyMessageTimeSettingsActivity.class);
        intent.putExtra("notify_device_id", deviceId);
        intent.putExtra("notify_time_object", notifyData);

        startActivity(intent);
    }

    private void onEnablePermissionClick(View view) {
        checkNotifyPermission(true);
    }

    public final void onIntervalItemClicked(BottomFullDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            showToast(R.string.txt_network_anomaly);
            // Offline: re-marks the last accepted index, which also resets savedIntervalIndex, so
            // the list's check mark goes back.
            selectIntervalIndex(selectedIntervalIndex);
        } else {
            // List positions include header views, so headers are subtracted first. For example,
            // with one header, tapping position 3 gives index 2, which is value 300 and
            // intervalLabels[2].
            int adjustedPosition = position - intervalListView.getHeaderViewsCount();
            if (adjustedPosition < intervalValues.size()) {
                selectIntervalIndex(adjustedPosition);

                String content = intervalLabels[adjustedPosition];
                notificationSettingItem.setContent(content);
                intervalAdapter.notifyDataSetChanged();
                // onIntervalSelected pushes only when notifyData and its push_params exist;
                // otherwise the choice changes the UI only.
                onIntervalSelected(intervalValues.get(adjustedPosition));
            }
        }
        dismissDialog(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (camera != null) camera.registerICameraListener(this);
        // The first resume is skipped because initIntervalList has already started a load. Later
        // resumes, such as after the do-not-disturb editor, reload from the server.
        if (hasResumed && deviceItem != null) {
            loadNotifySettings(deviceItem.uuid);
        }
        hasResumed = true;
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void receiveIOCtrlData(int sessionId, byte[] data) {
        // defence state response
        if (sessionId == 811) {
            DefenceBean defencResp = CameraHelper.getDefenceResp(data);
            TGLog.i(LOG_TAG, "MotionDetectionActivity defenceBean " + JSON.toJSONString(defencResp));
            if (defencResp.getEventMask() == 8) {
                runOnUiThread(() -> {
                    defencResp.isClosed();
                });
            }
        }
    }

    @Override
    public void receiveUpdateConnectStates(int netWorkState) {
    }

    public void showSettingWifiDialog() {
        // A new list view is inflated each time the dialog opens, but it shares intervalAdapter,
        // so the selection flags carry over.
        View contentView = LayoutInflater.from(this).inflate(com.tg.app.R.layout.notify_time_list, null);
        intervalListView = contentView.findViewById(com.tg.app.R.id.interval_list);
        intervalListView.setAdapter(intervalAdapter);
        intervalAdapter.notifyDataSetChanged();
        final BottomFullDialog dialog = new BottomFullDialog(this, contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        if (camera != null) {
            // Rows become selectable only when a camera was found; without one the dialog shows
            // the options but ignores taps.
            intervalListView.setOnItemClickListener((p, s, pos, id) -> onIntervalItemClicked(dialog, p, s, pos, id));
        }
    }

    private void initIntervalList() {
        // Five values in ascending order. R.array.notification_intervals must have the same length
        // and order, because labels, intervalData and values are matched by index. Arrays.asList
        // returns a fixed-size list.
        intervalValues = Arrays.asList(60, 180, 300, 600, 1800);
        intervalLabels = getResources().getStringArray(R.array.notification_intervals);
        for (String interval : intervalLabels) {
            // Flag 0 means not selected; setFlag later marks a single row with 1.
            SettingData settingData = new SettingData(interval, 0);
            intervalData.add(settingData);
        }
        intervalAdapter = new SettingAdapter(intervalData, this);

        // The first server load starts only after the interval arrays exist, so applyNotifyData
        // can map the loaded interval to an index.
        if (deviceItem != null) {
            loadNotifySettings(deviceItem.uuid);
        }
    }

    public final void selectIntervalIndex(int position) {
        // Records only the pending choice. selectedIntervalIndex changes only on a load or a
        // successful push.
        savedIntervalIndex = position;
        setFlag(position);
    }

    private void setFlag(int position) {
        // Also dismisses the loading indicator. For position -1, when the interval is not in the
        // list, no row is marked.
        hideLoading();
        for (int i = 0; i < intervalData.size(); i++) {
            SettingData settingData = intervalData.get(i);
            settingData.setFlag(i == position ? 1 : 0);
        }
    }

    private void dismissDialog(BottomFullDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void onIntervalSelected(int interval) {
        // interval is non-zero here, so pushNotifySettings sends it instead of keeping the current
        // value.
        if (notifyData != null && notifyData.getPush_params() != null) {
            applyNotificationSelections(interval);
        }
    }

    public final void requestNotifyPermission() {
        // This activity is the listener, so the outcome arrives through onNotificationGranted or
        // onNotificationDenied.
        NotifyPermissionHelper.openNotifyPermission(this, this);
    }

    @Override
    public void onNotificationGranted(List<String> permissions, boolean checkTumble) {
        notifyPermissionDenied = false;
        openNotifyView.setVisibility(View.GONE);
        notificationSettingsLayout.setVisibility(View.VISIBLE);
        // Lock bells never show the advanced section, even with permission.
        if (DeviceHelper.isLockBell(deviceItem)) {
            findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.GONE);
        } else {
            findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.VISIBLE);
        }

        findViewById(com.tg.app.R.id.rl_all_message_body).setVisibility(View.VISIBLE);
    }

    @Override
    public void onNotificationDenied(List<String> permissions) {
        notifyPermissionDenied = true;
        openNotifyView.setVisibility(View.VISIBLE);
        notificationSettingsLayout.setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.settings_advanced).setVisibility(View.GONE);
        findViewById(com.tg.app.R.id.rl_all_message_body).setVisibility(View.GONE);
    }

    public final void loadNotifySettings(String messageId) {
        // Both callers pass deviceItem.uuid. A successful response is written to the cache and,
        // when its content is non-null, becomes notifyData and refreshes the screen. Errors are
        // ignored, so the current state stays on screen.
        DeviceMessageQuery.readSwitch(messageId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<NotifyDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxResponse<NotifyDataBean> response) {
                        if (response.isSuccess) {

                            NotifyDataBean bean = response.content;

                            DeviceTypeStorage.saveRemotePushConfigure(NotificationSettingsActivity.this, deviceItem.uuid, bean);

                            if (bean != null) {
                                notifyData = bean;
                                updateSensitivityText();
                                applyNotifyData(bean);
                            }

                        } else {
                            showToast(R.string.setting_fail);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void applyNotifyData(NotifyDataBean bean) {
        if (bean != null) {
            notifyData = bean;
            // indexOf compares the boxed interval with the five values. For example, 300 gives
            // index 2 and label intervalLabels[2]. Any other value gives -1, which clears every
            // flag and leaves the label unchanged.
            int position = intervalValues.indexOf(bean.getInterval());
            selectedIntervalIndex = position;
            savedIntervalIndex = position;
            setFlag(position);
            if (position >= 0 && position < intervalLabels.length) {
                String interval = intervalLabels[position];
                notificationSettingItem.setContent(interval);
            }
            // Rebuilds the rows and the master switch from the newly set bean.
            initData();
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateSensitivityText() {
        if (notifyData == null) {
            return;
        }
        UndisturbedBean undisturbed = notifyData.getUndisturbed();

        // Shows the closed text when there is no window, when on_off is "off", or when either
        // start or end is empty. Otherwise it shows "start-end".
        if (undisturbed == null || (!StringUtils.isEmpty(undisturbed.getOn_off()) && undisturbed.getOn_off().equals("off")) ||
                StringUtils.isEmpty(undisturbed.getEnd()) || StringUtils.isEmpty(undisturbed.getStart())) {

            sensitivityItem.setContent(R.string.settings_sensitivity_close);
        } else {
            String start = undisturbed.getStart();
            String end = undisturbed.getEnd();
            // When start is later than end, as in a window such as 22:00 to 07:00, the end is
            // wrapped in the next-day format string.
            if (DateUtil.getSecondDayHHMM(start) > DateUtil.getSecondDayHHMM(end)) {
                end = String.format(getString(R.string.txt_next_day_time), end);
            }

            String sensitivity = start + "-" + end;
            sensitivityItem.setContent(sensitivity);
        }
    }

    private void initData() {
        boolean anyChecked = false;
        if (notifyData != null) {
            notificationSettings.clear();
            List<NotifyItemBean> items = notifyData.getItem();
            // Doorbell items are never shown, but their status stays in the bean and
            // pushNotifySettings sends them again. Sound is dropped only when the feature record
            // is known and lacks a microphone; motion is dropped for simple feed devices.
            for (NotifyItemBean item : items) {
                String name = item.getTag();
                boolean isCheck = item.isStatus();
                if (StringUtils.equalsIgnoreCase("doorbell", name)) {
                    TGLog.i(LOG_TAG, "[get-server-notification] item.name = " + name + ", ignore it");
                    continue;
                } else if (StringUtils.equalsIgnoreCase("sound", name)) {
                    if (deviceFeature != null) {
                        if (!deviceFeature.supportMicrophone) {
                            TGLog.i(LOG_TAG, "[get-server-notification] item.name = " + name + ", ignore it because device not support mic");
                            continue;
                        }
                    }
                } else if (StringUtils.equalsIgnoreCase("motion", name) && DeviceItemHelper.isSimpleFeedDevice(deviceItem)) {
                    continue;
                }

                TGLog.i(LOG_TAG, "[get-server-notification] item.name = " + name + ", isCheck = " + isCheck);
                // anyChecked counts only the rows that are shown, so an enabled doorbell alone
                // leaves the master switch off.
                if (isCheck) {
                    anyChecked = true;
                }
                NotificationSetting setting = new NotificationSetting();
                setting.tag = name;
                setting.enabled = isCheck;
                setting.mainLabel = item.getTag_name();
                setting.subLabel = "";
                notificationSettings.add(setting);
            }
        }
        notificationAdapter.update(notificationSettings);
        allMessageSwitch.setChecked(anyChecked);
        // The master switch state derived above decides whether the whole settings area is shown.
        updateSettingsVisibility(!allMessageSwitch.isChecked());
    }

    public final void applyNotificationSelections(final int interval) {
        // Collects the tags of enabled rows. An empty list hides the settings and sends is_push
        // "0".
        List<String> notificationLists = new ArrayList<>();
        for (NotificationSetting item : notificationSettings) {
            if (item.enabled) {
                notificationLists.add(item.tag);
            }
        }
        updateSettingsVisibility(notificationLists.isEmpty());
        notificationAdapter.update(notificationSettings);
        pushNotifySettings(notificationLists, interval);
    }

    public final void addIfChecked(List<String> notificationLists, SettingItemSwitchView item, String name) {
        if (item == null) {
            return;
        }
        if (item.isChecked() && item.getVisibility() == View.VISIBLE) {
            notificationLists.add(name);
        }
    }

    public final void pushNotifySettings(final List<String> settingLists, int interval) {
        final Map<String, String> map = new HashMap<>();
        map.put("device_id", String.valueOf(deviceId));
        map.put("is_push", settingLists.isEmpty() ? "0" : "1");
        // Interval 0 means keep the bean's current interval. previousInterval is read before
        // setInterval so a failed push can restore it. For example, the bean has 300 and the user
        // picks 600: previousInterval is 300, the request carries 600 and the bean becomes 600; on
        // failure the bean is set back to 300.
        if (notifyData != null && interval == 0) {
            interval = notifyData.getInterval();
        }
        map.put("push_interval", String.valueOf(interval));
        final int previousInterval = notifyData != null ? notifyData.getInterval() : interval;

        if (notifyData != null) {
            notifyData.setInterval(interval);
            notifyData.getPush_params();
        }
        // Doorbell has no row, so if the bean has it enabled it is added back to the caller's
        // list; editing the visible rows then does not switch doorbell pushes off.
        if (notifyData != null) {
            List<NotifyItemBean> item = notifyData.getItem();
            for (NotifyItemBean notifyItemBean : item) {
                String tag = notifyItemBean.getTag();
                boolean status = notifyItemBean.isStatus();
                if ("doorbell".equals(tag) && status) {
                    settingLists.add("doorbell");
                }
            }
        }
        // The string map is turned into a fastjson JSONObject so the tag list and the nested
        // undisturbed object can be added as JSON values.
        JSONObject object = (JSONObject) JSON.parseObject(JSONObject.toJSONString(map));

        object.put("push_params", settingLists);

        if (notifyData != null && notifyData.getItem() != null) {
            TGLog.i(LOG_TAG, "[set-server-notification][update-local-bean] final settingLists = " + settingLists);
            for (NotifyItemBean item : notifyData.getItem()) {
                TGLog.i(LOG_TAG, "[set-server-notification][update-local-bean] before update = " + item);
            }
            TGLog.i(LOG_TAG, "[set-server-notification][update-local-bean] ---------------------------");
            // Each bean item's status is set to whether its tag is in the final list, so the
            // cached bean matches the request.
            for (NotifyItemBean item : notifyData.getItem()) {
                if (settingLists.contains(item.getTag())){
                    item.setStatus(true);
                }else {
                    item.setStatus(false);
                }
            }
            for (NotifyItemBean item : notifyData.getItem()) {
                TGLog.i(LOG_TAG, "[set-server-notification][update-local-bean] after update = " + item);
            }
        }

        if (notifyData != null) {
            // The do-not-disturb window is sent unchanged as a nested object, so the push does not
            // drop it.
            object.put("undisturbed", (JSONObject) JSON.parseObject(JSON.toJSONString(notifyData.getUndisturbed())));
        }

        TGLog.i(LOG_TAG, "[set-server-notification] object = " + object);

        // The cache is written before the server replies. On failure only the interval is
        // restored; item statuses keep the requested values.
        DeviceTypeStorage.saveRemotePushConfigure(this, deviceItem.uuid, notifyData);

        DeviceMessageQuery.updateSwitch(object)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<ChangeNotifyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxResponse<ChangeNotifyBean> response) {
                        if (response.isSuccess) {
                            // Success commits the pending interval index as the accepted one.
                            selectedIntervalIndex = savedIntervalIndex;
                            ChangeNotifyBean pushParamsBean = response.content;
                            if (pushParamsBean != null && notifyData != null) {
                                // The push_params returned by the server replace the bean's copy
                                // before the cache is saved again.
                                notifyData.setPush_params(pushParamsBean.getPush_params());
                            }
                            DeviceTypeStorage.saveRemotePushConfigure(NotificationSettingsActivity.this, deviceItem.uuid, notifyData);
                        } else {
                            showToast(R.string.setting_fail);
                            restoreAcceptedInterval(previousInterval);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(R.string.setting_fail);
                        restoreAcceptedInterval(previousInterval);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void restoreAcceptedInterval(int previousInterval) {
        // Re-marks the accepted index, which also resets the pending index, then puts the previous
        // interval back in the bean and the cache and reverts the label.
        selectIntervalIndex(selectedIntervalIndex);
        if (notifyData != null) {
            notifyData.setInterval(previousInterval);
            DeviceTypeStorage.saveRemotePushConfigure(this, deviceItem.uuid, notifyData);
        }
        if (selectedIntervalIndex >= 0 && selectedIntervalIndex < intervalLabels.length) {
            notificationSettingItem.setContent(intervalLabels[selectedIntervalIndex]);
        }
        intervalAdapter.notifyDataSetChanged();
    }

    private void openBackgroundPermissionSetting(View view) {
        DeviceSettingHelper.doJump(this, 317,
                settingsInfo, deviceItem, ResourcesUtil.getString(R.string.background_permission_setting));
    }

    /**
     * Static, so it can run without this screen. isOpen only clears the uuid so a later close can
     * be sent again; it sends nothing. Closing builds the request from the cached bean with
     * is_push "0" and empty push_params.
     */
    public static void syncAlarmPushPermission(Context context, DeviceItem item, boolean isOpen) {
        if (item == null || StringUtils.isEmpty(item.uuid)) {
            return;
        }
        if (isOpen) {
            closingPushUuids.remove(item.uuid);
            return;
        }
        // A duplicate close for a uuid already in the set returns here without a second request.
        if (!closingPushUuids.add(item.uuid)) {
            return;
        }

        // The application context is used so the async callback holds no reference to the caller's
        // context.
        Context appContext = context == null ? TGApplicationBase.getApplicationContext() : context.getApplicationContext();
        NotifyDataBean notifyDataBean = (NotifyDataBean) DeviceTypeStorage.getRemotePushConfigure(
                appContext, item.uuid, NotifyDataBean.class);
        JSONObject object = new JSONObject();
        object.put("device_id", String.valueOf(item.id));
        object.put("is_push", "0");
        // Without a cached bean the interval is sent as 0 and no undisturbed object is added.
        object.put("push_interval", String.valueOf(notifyDataBean == null ? 0 : notifyDataBean.getInterval()));
        object.put("push_params", Collections.emptyList());
        if (notifyDataBean != null && notifyDataBean.getUndisturbed() != null) {
            object.put("undisturbed", (JSONObject) JSON.parseObject(JSON.toJSONString(notifyDataBean.getUndisturbed())));
        }
        TGLog.i(LOG_TAG, "[alarmPush] close device notification uuid=" + item.uuid + ", request=" + object);

        DeviceMessageQuery.updateSwitch(object)
                .subscribe(new Observer<RxResponse<ChangeNotifyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RxResponse<ChangeNotifyBean> response) {
                        // On failure the uuid is removed so a later close can retry.
                        if (!response.isSuccess) {
                            closingPushUuids.remove(item.uuid);
                            TGLog.i(LOG_TAG, "[alarmPush] close device notification failed uuid=" + item.uuid);
                            return;
                        }
                        // The cache is changed only after the server accepts: every item is marked
                        // off and push_params is emptied, matching the request.
                        if (notifyDataBean != null) {
                            List<NotifyItemBean> items = notifyDataBean.getItem();
                            if (items != null) {
                                for (NotifyItemBean notifyItem : items) {
                                    notifyItem.setStatus(false);
                                }
                            }
                            notifyDataBean.setPush_params(Collections.emptyList());
                            DeviceTypeStorage.saveRemotePushConfigure(appContext, item.uuid, notifyDataBean);
                        }
                        TGLog.i(LOG_TAG, "[alarmPush] device notification closed uuid=" + item.uuid);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors also remove the uuid, so the close can be requested again.
                        closingPushUuids.remove(item.uuid);
                        TGLog.i(LOG_TAG, "[alarmPush] close device notification error uuid=" + item.uuid + ", error=" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
