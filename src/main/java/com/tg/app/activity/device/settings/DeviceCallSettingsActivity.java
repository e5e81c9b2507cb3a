/*
 * Shows the door lock call settings for one device. It offers a call switch whose state is read
 * from and written to the server's notification settings, plus rows that report and open the phone
 * settings that let calls reach the user. onCreate reads the device from the Intent, attaches a
 * camera listener, binds the views and starts the settings fetch. The fetched NotifyDataBean is
 * kept in notifyData and sets the call switch through initData. Switch taps go through
 * updateNotifySwitch, which rebuilds the full push tag list from notifyData, so a toggle only
 * reaches the server after a successful fetch. onResume rereads the four permission states each
 * time the page returns to the front, since they are changed on other screens.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.NetworkUtil;
import com.brirolin.base.toolkit.PhoneUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.core.backend.service.response.RxResponse;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.message.query.DeviceMessageQuery;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.activity.device.doorlock.DoorLockLaunchHelper;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.DeviceHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.app.util.UriUtil;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.ChangeNotifyBean;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.http.entity.NotifyItemBean;
import com.tg.data.media.OnICameraListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 门锁呼叫设置页面
 * 管理设备接听功能
 */
public class DeviceCallSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    /**
     * Device passed in the Intent. It may be null, in which case no settings are fetched and
     * deviceId comes from deviceSettingsInfo instead.
     */
    public DeviceItem deviceItem;
    /**
     * Looked up in CameraHub in initCamera. This activity is registered as its listener in
     * initCamera and onResume, and unregistered in onPause.
     */
    public Camera camera;
    /**
     * Spelled the same as the literal extra key passed to the notification web page by
     * openBannerNotificationSettings and openLockScreenNotificationSettings.
     */
    public static final String NOTIFICATION_TYPE = "notificaion_type";
    public SettingItemSwitchView callSwitch;
    public SettingItemTextViewEx bannerNotificationItem;
    public SettingItemTextViewEx floatingWindowItem;
    public SettingItemSwitchView batteryOptimizationSwitch;
    public SettingItemTextViewEx lockScreenNotificationItem;
    public SettingItemTextView wechatItem;
    public View notificationSettingsTitle;
    public View notificationSettingsLayout;
    /**
     * Last notification settings read from the server. It stays null until fetchNotifySettings
     * succeeds, and updateNotifySwitch refuses to send while it is null.
     */
    public NotifyDataBean notifyData;
    /**
     * Sent as device_id in updates. It is taken from deviceItem when present, otherwise from
     * deviceSettingsInfo, otherwise 0.
     */
    public long deviceId;
    public DeviceSettingsInfo deviceSettingsInfo;
    /**
     * Push tag that stands for the call switch. Every other tag in notifyData belongs to another
     * notification type and is carried through updates unchanged.
     */
    public static final String DOORBELL_TYPE = "doorbell";

    @Override
    public void initView() {
        notificationSettingsLayout = findViewById(R.id.ll_nofification_settings);
        notificationSettingsTitle = (View) findViewById(R.id.ll_nofification_settings_title);
        // 初始化开关
        callSwitch = findViewById(R.id.rl_switch_call);
        wechatItem = findViewById(R.id.rl_wechat);
        batteryOptimizationSwitch = findViewById(R.id.rl_message_ignore_battery_optimized);
        floatingWindowItem = findViewById(R.id.rl_message_floating_window);
        // The title starts hidden and is shown together with the layout by onCallSwitchChanged
        // when the switch is checked.
        notificationSettingsTitle.setVisibility(View.GONE);
        // onCallSwitchChanged handles the local flag and section visibility, while
        // onCallSwitchClick handles user taps and is the path that sends the change to the server.
        callSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onCallSwitchChanged(buttonView, isChecked));
        callSwitch.setSwitchOnClickListener(v -> onCallSwitchClick(v));
        floatingWindowItem.setOnClickListener((v) -> onFloatingWindowClick(v));
        batteryOptimizationSwitch.setSwitchOnClickListener((v) -> onBatteryOptimizationClick(v));

        // 初始化配置指南项
        View configGuideItem = findViewById(R.id.web_setting_guide);
        configGuideItem.setOnClickListener((v) -> onSetupGuideClick(v));
        View permissionGuideItem = findViewById(R.id.rl_text_bkg_right_arrow);
        permissionGuideItem.setOnClickListener((v) -> onPermissionClick(v));

        bannerNotificationItem = findViewById(R.id.rl_message_banner_notification);
        lockScreenNotificationItem = findViewById(R.id.rl_message_lock_screen_notification);
        // The banner and lock screen rows appear only when isChineseVendorPhone matches, and stay
        // hidden otherwise.
        int vendorVisibility = isChineseVendorPhone() ? View.VISIBLE : View.GONE;
        bannerNotificationItem.setVisibility(vendorVisibility);
        lockScreenNotificationItem.setVisibility(vendorVisibility);
        bannerNotificationItem.setOnClickListener((v) -> onBannerNotificationClick(v));
        lockScreenNotificationItem.setOnClickListener((v) -> onLockScreenNotificationClick(v));
        wechatItem.setOnClickListener((v) -> onWechatClick(v));
        // Reads deviceItem, so getIntentData must have run before initView.
        wechatItem.setVisibility(DeviceHelper.isSupportWechat(deviceItem) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before any content is added, so it comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_lock_call_setting);
        // Order matters here. initCamera's fallback and initView's WeChat check read deviceItem
        // set by getIntentData. loadNotifySettings comes last because its result writes to
        // callSwitch, which initView binds.
        getIntentData();
        initCamera();
        initView();
        backClickEvent();
        loadNotifySettings();
    }

    /**
     * Skipped when the Intent held no deviceItem, which leaves notifyData null so later switch
     * taps are refused.
     */
    private void loadNotifySettings() {
        if (null != deviceItem) {
            fetchNotifySettings(deviceItem.uuid);
        }
    }

    /**
     * Tries the camera_ext_uuid extra first and falls back to the camera built from deviceItem, so
     * one of the two must be present.
     */
    private void initCamera() {
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera == null) {
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        camera.registerICameraListener(this);
        CameraHelper.getDefenceAudio(camera);
    }

    /**
     * With no network the switch is flipped back to its state before the tap and nothing is sent.
     * Otherwise the new checked state goes to updateNotifySwitch. Views that are not a Switch are
     * ignored.
     */
    private void onCallSwitchClick(View v) {
        if (!NetworkUtil.isNetworkConnected(TGApplicationBase.getApplication())) {
            if (v instanceof Switch) {
                ((Switch) v).setChecked(!((Switch) v).isChecked());
            }
            showToast(com.welveto.custom.R.string.txt_network_anomaly);
            return;
        }
        if (v instanceof Switch) {
            Switch s = (Switch) v;
            updateNotifySwitch(s.isChecked());
        }
    }

    private void onPermissionClick(View v) {
        openPermissionSettings();
    }

    private void onSetupGuideClick(View v) {
        openSetupGuide();
    }

    private void onLockScreenNotificationClick(View v) {
        openLockScreenNotificationSettings(v);
    }

    private void onWechatClick(View v) {
        DeviceHelper.openDeviceWechat(deviceItem, this);
    }

    private void onBatteryOptimizationClick(View v) {
        requestBatteryOptimization(v);
    }

    private void onFloatingWindowClick(View v) {
        requestFloatingWindowPermission(v);
    }

    private void onBannerNotificationClick(View v) {
        openBannerNotificationSettings(v);
    }

    /**
     * 从Intent获取参数
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // 获取DeviceItem
        deviceItem = intent.getParcelableExtra("ext_device_info");
        deviceSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
        // Example: a settings info with deviceID 12 and a deviceItem with id 34 give deviceId 34.
        // With neither object present, deviceId is 0.
        deviceId = deviceSettingsInfo == null ? 0 : deviceSettingsInfo.deviceID;
        if (null != deviceItem) {
            deviceId = deviceItem.id;
        }
        DoorLockLaunchHelper.setHasLaunchCallSetting(this, deviceItem);
    }

    /**
     * Stores the accepted-call flag for the device locally and shows the notification section only
     * while calls are accepted. Nothing is sent to the server from here.
     */
    public final void onCallSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Context context = buttonView.getContext();
        DoorLockLaunchHelper.setAcceptCall(context, deviceItem, isChecked);
        notificationSettingsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        notificationSettingsTitle.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the call setup guide web page by its server path.
     */
    public final void openSetupGuide() {
        Intent intent = new Intent();
        String doc = "/webview/docs/door-lock-with-camera/android-call-setup-guide";
        UriUtil.openServePlayImpl(this, intent, doc, "", 0);
    }

    /**
     * 请求电池优化权限
     */
    public final void requestBatteryOptimization(View v) {
        if (v instanceof Switch) {
            Switch normalSwitch = (Switch) v;
            // isChecked here is the state after the tap. An unchecked result is set back to
            // checked, and the system optimisation list opens if some activity resolves it. A
            // checked result asks the system to exempt this package directly. onResume later sets
            // the switch again from PowerManager.
            boolean isIgnoreOptimized = normalSwitch.isChecked();
            if (isIgnoreOptimized == false) {
                normalSwitch.setChecked(true);
                // 已忽略优化, 跳转到系统设置页面让用户手动修改
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
            } else {
                // 如果未忽略优化
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the set text in gray or the go-to-settings text in the error color, based on the
     * SETTINGS_notification_banner preference. openBannerNotificationSettings passes the same key
     * as the notification type, and the state is reread on every onResume.
     */
    public final void refreshBannerNotificationState() {
        if (bannerNotificationItem == null) {
            return;
        }
        Context ctx = this;
        boolean isSet =
                PreferenceUtil.getBoolean(ctx, "SETTINGS_notification_banner");
        if (isSet) {
            bannerNotificationItem.setContent(getString(com.welveto.custom.R.string.permission_request_is_set));
            bannerNotificationItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        } else {
            bannerNotificationItem.setContent(getString(com.welveto.custom.R.string.permission_request_go_settings));
            bannerNotificationItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_error));
        }
    }

    /**
     * Same as the banner row, but it reads the SETTINGS_notification_lock_screen preference used
     * by openLockScreenNotificationSettings.
     */
    public final void refreshLockScreenNotificationState() {
        if (lockScreenNotificationItem == null) {
            return;
        }
        Context ctx = this;
        boolean isSet =
                PreferenceUtil.getBoolean(ctx, "SETTINGS_notification_lock_screen");
        if (isSet) {
            lockScreenNotificationItem.setContent(getString(com.welveto.custom.R.string.permission_request_is_set));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        } else {
            lockScreenNotificationItem.setContent(getString(com.welveto.custom.R.string.permission_request_go_settings));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_error));
        }
    }

    /**
     * Opens the web settings page with the banner URL, a title and the preference key as the
     * notification type. This page and refreshBannerNotificationState then share one key.
     */
    public final void openBannerNotificationSettings(View v) {
        String url = BannerUrlHelper.getBannerUrl();
        Intent intent = new Intent(getBaseContext(),
                DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", url);
        intent.putExtra("notificaion_type", "SETTINGS_notification_banner");
        intent.putExtra("key_title", getResources().getString(com.welveto.custom.R.string.door_lock_permission_request_setting_banner_notification));
        startActivity(intent);
    }

    /**
     * Same as the banner page, but with the lock screen URL, title and preference key.
     */
    public final void openLockScreenNotificationSettings(View v) {
        String url = BannerUrlHelper.getLockScreenUrl();
        Intent intent = new Intent(getBaseContext(),
                DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", url);
        intent.putExtra("notificaion_type", "SETTINGS_notification_lock_screen");
        intent.putExtra("key_title", getResources().getString(com.welveto.custom.R.string.door_lock_permission_request_setting_lock_screen_notification));
        startActivity(intent);
    }

    /**
     * Opens the app permission page through PermissionUtil.
     */
    public final void openPermissionSettings() {
        PermissionUtil util = new PermissionUtil(this);
        util.openPermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The camera listener is removed while the page is in the background and added back in
        // onResume.
        super.onPause();
        if (camera != null) {
            camera.unregisterICameraListener(this);
        }
    }

    @Override
    public void onResume() {
        // The permission rows are refreshed every time the page returns, since the user changes
        // them in the system or web pages opened from here.
        super.onResume();
        if (camera != null) {
            camera.registerICameraListener(this);
        }

        // 刷新电池优化状态
        refreshBatteryOptimizationState();
        refreshFloatingWindowState();
        refreshBannerNotificationState();
        refreshLockScreenNotificationState();
    }

    public final boolean isChineseVendorPhone() {
        // True only when the app language is Chinese and one of the four PhoneUtils vendor checks
        // matches.
        return LanguageUtils.isChinese(this)
                && (PhoneUtils.isMi() || PhoneUtils.isHW()|| PhoneUtils.isVivo() || PhoneUtils.isOppo());
    }

    /**
     * 刷新电池优化状态开关
     */
    public final void refreshBatteryOptimizationState() {
        if (batteryOptimizationSwitch == null) {
            return;
        }
        Context ctx = this;
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        // Reads the real exemption state from PowerManager, so the switch matches the system after
        // the user comes back from the settings screen.
        boolean isIgnoring = pm.isIgnoringBatteryOptimizations(ctx.getPackageName());
        batteryOptimizationSwitch.setChecked(isIgnoring);
    }

    // ==================== 门锁呼叫通知功能 ====================

    public final void updateNotifySwitch(final boolean open) {
        // The request must list every enabled notification tag, not only the call tag, so other
        // notification types keep their state. Doorbell is always dropped from the fetched list
        // and added back only when open is true. Example: fetched items motion=true,
        // doorbell=false, sound=false and open=true give ["motion", "doorbell"]. Without fetched
        // settings the list would clear the other types, so the toggle is undone as a failure.
        if (notifyData == null) {
            showToast(com.welveto.custom.R.string.setting_fail);
            callSwitch.setChecked(!open);
            return;
        }
        List<String> param = new ArrayList<>();
        if (notifyData != null) {
            for (NotifyItemBean bean : notifyData.getItem()) {
                String tag = bean.getTag();
                boolean status = bean.isStatus();
                if (DOORBELL_TYPE.equals(tag)) {
                    continue;
                }
                if (status) {
                    param.add(tag);
                }
            }
        }
        if (open) {
            param.add(DOORBELL_TYPE);
        }
        Map<String, String> objectMap = new HashMap<>();
        objectMap.put("device_id", String.valueOf(deviceId));
        // is_push is "0" only when no tag is left. For example, every other type is off and open
        // is false.
        objectMap.put("is_push", param.size() == 0 ? "0" : "1");
        // push_interval and undisturbed are sent only after a successful fetch.
        if (notifyData != null) {
            objectMap.put("push_interval", String.valueOf(notifyData.getInterval()));
        }
        // The map goes through fastjson so that the tag list and the nested undisturbed object can
        // be added with their own JSON types.
        JSONObject jsonObject = JSON.parseObject(JSON.toJSONString(objectMap));
        jsonObject.put("push_params", param);
        if (notifyData != null) {
            jsonObject.put("undisturbed",
                    JSON.parseObject(JSON.toJSONString(notifyData.getUndisturbed())));
        }
        DeviceMessageQuery.updateSwitch(jsonObject)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<ChangeNotifyBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<ChangeNotifyBean> bean) {
                        // On success, only push_params in the stored notifyData is replaced with
                        // the server's list, and the switch keeps the tapped state.
                        if (bean.isSuccess) {
                            ChangeNotifyBean bean1 = bean.content;
                            if (bean1 != null) {
                                if (getNotifyData(DeviceCallSettingsActivity.this) != null) {
                                    getNotifyData(DeviceCallSettingsActivity.this).setPush_params(bean1.getPush_params());
                                }
                            }
                        } else {
                            showToast(com.welveto.custom.R.string.setting_fail);
                            // 更新失败时恢复开关状态
                            if (getCallSwitch(DeviceCallSettingsActivity.this) != null) {
                                // Flipping the current state undoes the tap, because the switch
                                // still shows the value that was sent.
                                getCallSwitch(DeviceCallSettingsActivity.this).setChecked(!getCallSwitch(DeviceCallSettingsActivity.this).isChecked());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showToast(com.welveto.custom.R.string.setting_fail);
                        // 更新失败时恢复开关状态
                        if (getCallSwitch(DeviceCallSettingsActivity.this) != null) {
                            getCallSwitch(DeviceCallSettingsActivity.this).setChecked(!getCallSwitch(DeviceCallSettingsActivity.this).isChecked());
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads the device's notification settings by uuid. On success the bean is stored in
     * notifyData, and applyNotifyData then sets the call switch from its doorbell item.
     */
    public final void fetchNotifySettings(String uuid) {
        DeviceMessageQuery.readSwitch(uuid)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxResponse<NotifyDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(RxResponse<NotifyDataBean> bean) {
                        if (bean.isSuccess) {
                            NotifyDataBean operation = bean.content;
                            if (operation != null) {
                                setNotifyData(DeviceCallSettingsActivity.this, operation);
                                applyNotifyDataStatic(DeviceCallSettingsActivity.this, operation);
                            }
                        } else {
                            // After a failed fetch notifyData stays null, and later updates are
                            // refused.
                            showToast(com.welveto.custom.R.string.setting_fail);
                        }
                    }

                    // Errors are ignored here, with no toast shown, and notifyData keeps its
                    // previous value.
                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Static setter that lets the anonymous observer write notifyData through the activity
     * instance.
     */
    public static void setNotifyData(DeviceCallSettingsActivity deviceCallSettingsActivity, NotifyDataBean operation) {
        deviceCallSettingsActivity.notifyData = operation;
    }

    public final void applyNotifyData(NotifyDataBean bean) {
        // A null bean leaves notifyData and the switch as they were.
        if (bean != null) {
            this.notifyData = bean;
            initData();
        }
    }

    public static void applyNotifyDataStatic(DeviceCallSettingsActivity deviceCallSettingsActivity, NotifyDataBean operation) {
        deviceCallSettingsActivity.applyNotifyData(operation);
    }

    public final void requestFloatingWindowPermission(View v) {
        // Hands the permission request to PermissionHelper with the tapped view's context.
        PermissionHelper.requestFloatingWindowPermission(v.getContext());
    }

    public final void refreshFloatingWindowState() {
        if (floatingWindowItem == null) {
            return;
        }
        // Shows the enabled text in gray or the not-enabled text in the error color, based on
        // PermissionHelper's floating-window check.
        boolean hasPermission = PermissionHelper.isFloatingWindowsPermissionGranted(this);
        if (hasPermission) {
            floatingWindowItem.setContent(getString(com.welveto.custom.R.string.is_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_dark_gray));
        } else {
            floatingWindowItem.setContent(getString(com.welveto.custom.R.string.is_not_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(com.welveto.custom.R.color.global_customize_fixed_color_error));
        }
    }

    @Override
    public void receiveIOCtrlData(int sessionChannel, byte[] data) {
    }

    @Override
    public void receiveUpdateConnectStates(int connectState) {
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Only the doorbell item sets the call switch and the local accepted-call flag. When no
     * doorbell item exists, both keep their current state.
     */
    private void initData() {
        if (notifyData != null) {
            for (NotifyItemBean bean : notifyData.getItem()) {
                String tag = bean.getTag();
                boolean status = bean.isStatus();
                if (DOORBELL_TYPE.equals(tag)) {
                    DoorLockLaunchHelper.setAcceptCall(this, deviceItem, status);
                    callSwitch.setChecked(status);
                }
            }
        }
    }

    /**
     * Static accessors that let the anonymous observers in updateNotifySwitch read callSwitch and
     * notifyData through the activity instance.
     */
    public static SettingItemSwitchView getCallSwitch(DeviceCallSettingsActivity deviceCallSettingsActivity) {
        return deviceCallSettingsActivity.callSwitch;
    }
    public static NotifyDataBean getNotifyData(DeviceCallSettingsActivity deviceCallSettingsActivity) {
        return deviceCallSettingsActivity.notifyData;
    }
}
