/*
 * Shows a settings screen for notification and background-running permissions and keeps each row
 * in step with the real system state. Each onResume re-reads the battery-optimization exemption
 * from PowerManager, the floating-window permission through PermissionHelper, and two stored
 * preference flags for banner and lock-screen notifications. Tapping a row either launches a
 * system settings or permission screen or opens DeviceCallNotificationSettingsWebActivity with a
 * URL, a title and the preference name to set. The activity also finds the device's Camera,
 * registers itself as a listener and requests defence audio, but both listener callbacks are
 * empty.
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
import android.widget.Switch;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemSwitchView;
import com.zaldefen.view.SettingItemTextViewEx;
import com.brirolin.base.toolkit.PhoneUtils;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.camera.Camera;
import com.tg.app.camera.CameraHelper;
import com.tg.app.helper.PermissionHelper;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.http.entity.NotifyDataBean;
import com.tg.data.media.OnICameraListener;

public class DeviceTumbleSettingsActivity extends DeviceSettingsBaseActivity implements OnICameraListener {
    public DeviceItem deviceItem;
    public DeviceSettingsInfo settingsInfo;
    public NotifyDataBean notifyData;
    public Camera camera;
    /**
     * Taken from settingsInfo.deviceID, then replaced by deviceItem.id whenever the device item
     * extra is present; stays 0 when neither extra was sent.
     */
    public long deviceId;

    public static final String DOORBELL = "doorbell";
    /**
     * Extra key whose value is the preference name ("SETTINGS_notification_banner" or
     * "SETTINGS_notification_lock_screen") that the opened web page relates to.
     */
    public static final String NOTIFICATION_TYPE = "notificaion_type";

    public View notificationSettingsLayout;

    public SettingItemSwitchView batteryOptimizedSwitch;
    public SettingItemTextViewEx floatingWindowItem;
    public SettingItemTextViewEx bannerNotificationItem;
    public SettingItemTextViewEx lockScreenNotificationItem;

    @Override public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);

        setContentView(com.tg.app.R.layout.activity_door_lock_tumble_setting);
        // Must run before initCamera, because the fallback camera lookup builds its key from the
        // deviceItem read here.
        getIntentData();

        initCamera();
        initView();
        backClickEvent();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    @Override public void onPause() {
        super.onPause();
        if (this.camera != null) {
            // Paired with the registration in onResume, so the activity only receives camera
            // callbacks while it is in the foreground.
            this.camera.unregisterICameraListener(this);
        }
    }

    @Override public void onResume() {
        super.onResume();
        if (this.camera != null) {
            this.camera.registerICameraListener(this);
        }
        // All four rows are refreshed on every resume because the user may change these
        // permissions in system or web pages and then come back here.
        updateBatteryOptimizationState();
        updateFloatingWindowItem();
        updateBannerNotificationItem();
        updateLockScreenNotificationItem();
    }

    @Override public void initView() {
        notificationSettingsLayout = findViewById(com.tg.app.R.id.ll_nofification_settings);

        batteryOptimizedSwitch = findViewById(com.tg.app.R.id.rl_message_ignore_battery_optimized);
        floatingWindowItem = findViewById(com.tg.app.R.id.rl_message_floating_window);
        floatingWindowItem.setOnClickListener(this::onFloatingWindowClick);
        batteryOptimizedSwitch.setSwitchOnClickListener(this::onBatterySwitchClick);
        bannerNotificationItem = findViewById(com.tg.app.R.id.rl_message_banner_notification);
        lockScreenNotificationItem = findViewById(com.tg.app.R.id.rl_message_lock_screen_notification);
        // The banner and lock-screen rows are shown only when the UI language is Chinese and
        // PhoneUtils reports one of the isMi, isHW, isVivo or isOppo phones; otherwise both rows
        // are GONE.
        int visibility = isChineseOemPhone() ? View.VISIBLE : View.GONE;
        bannerNotificationItem.setVisibility(visibility);
        lockScreenNotificationItem.setVisibility(visibility);
        bannerNotificationItem.setOnClickListener(this::onBannerNotificationClick);
        lockScreenNotificationItem.setOnClickListener(this::onLockScreenNotificationClick);

        notificationSettingsLayout.setVisibility(View.VISIBLE);
    }

    private void getIntentData() {
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // Precedence: the device item's id wins over the settings info's deviceID; for example
        // settingsInfo.deviceID 5 with deviceItem.id 9 gives 9.
        deviceId = (settingsInfo == null) ? 0 : settingsInfo.deviceID;
        if (deviceItem != null) {
            deviceId = deviceItem.id;
        }
    }

    private boolean isChineseOemPhone() {
        return LanguageUtils.isChinese(this) && (PhoneUtils.isMi()
                || PhoneUtils.isHW()
                || PhoneUtils.isVivo()
                || PhoneUtils.isOppo());
    }

    private void onBatterySwitchClick(View v) {
        requestIgnoreBatteryOptimization(v);
    }

    private void onBannerNotificationClick(View v) {
        openBannerNotificationPage(v);
    }

    private void onLockScreenNotificationClick(View v) {
        openLockScreenNotificationPage(v);
    }

    private void onFloatingWindowClick(View v) {
        requestFloatingWindow(v);
    }

    private void updateBatteryOptimizationState() {
        // Returns without doing anything if the views have not been bound yet.
        if (batteryOptimizedSwitch == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Reads the real exemption state for this package, so the switch shows the system's answer
        // rather than the last tap.
        boolean isIgnore = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        batteryOptimizedSwitch.setChecked(isIgnore);
    }

    private void requestIgnoreBatteryOptimization(View v) {
        // Only a Switch view is handled; by the time this runs isChecked() already holds the state
        // the tap toggled to.
        if (v instanceof Switch) {
            Switch switchView = (Switch) v;
            // Unchecked means the user tried to turn the exemption off, which this code cannot do
            // directly, so the switch is put back on and the general settings list is opened;
            // onResume later re-reads the true state.
            if (!switchView.isChecked()) {
                //如果已打开后台运行，需要引导用户到设置界面关闭
                switchView.setChecked(true);
                Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                // The list screen is launched only if some activity resolves the intent, so
                // devices without it just get no screen instead of a failed start.
                if (getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
                return;
            }
            // Checked means the user wants the exemption; this asks the system to exempt this
            // exact package, named through the "package:" URI.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    private void updateFloatingWindowItem() {
        if (floatingWindowItem == null) {
            return;
        }
        // Enabled shows the enabled text in dark gray; not granted shows the not-enabled text in
        // the "no setting" color.
        if (PermissionHelper.isFloatingWindowsPermissionGranted(this)) {
            floatingWindowItem.setContent(getString(R.string.is_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            floatingWindowItem.setContent(getString(R.string.is_not_enabled));
            floatingWindowItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    private void requestFloatingWindow(View v) {
        // Uses the tapped view's context to start the platform permission request.
        Context context = v.getContext();
        PermissionHelper.requestFloatingWindowPermission(context);
    }

    private void updateBannerNotificationItem() {
        if (bannerNotificationItem == null) {
            return;
        }
        // This preference key must match the NOTIFICATION_TYPE extra sent in
        // openBannerNotificationPage.
        if (PreferenceUtil.getBoolean(this, "SETTINGS_notification_banner")) {
            // A stored true shows the "is set" text in dark gray; false or an absent flag shows
            // the "go to settings" prompt in the "no setting" color.
            bannerNotificationItem.setContent(getString(R.string.permission_request_is_set));
            bannerNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            bannerNotificationItem.setContent(getString(R.string.permission_request_go_settings));
            bannerNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    private void updateLockScreenNotificationItem() {
        if (lockScreenNotificationItem == null) {
            return;
        }
        // This preference key must match the NOTIFICATION_TYPE extra sent in
        // openLockScreenNotificationPage.
        if (PreferenceUtil.getBoolean(this, "SETTINGS_notification_lock_screen")) {
            lockScreenNotificationItem.setContent(getString(R.string.permission_request_is_set));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_dark_gray));
        } else {
            lockScreenNotificationItem.setContent(getString(R.string.permission_request_go_settings));
            lockScreenNotificationItem.setContentTextColor(getResources().getColor(R.color.global_customize_fixed_color_no_setting));
        }
    }

    private void openBannerNotificationPage(View v) {
        // The web page gets three extras: the URL from BannerUrlHelper, the preference name under
        // NOTIFICATION_TYPE, and a localized title.
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", BannerUrlHelper.getBannerUrl());
        intent.putExtra(NOTIFICATION_TYPE, "SETTINGS_notification_banner");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_banner_notification));
        startActivity(intent);
    }

    private void openLockScreenNotificationPage(View v) {
        // Same launch as the banner page, but with the lock-screen URL, preference name and title.
        Intent intent = new Intent(getBaseContext(), DeviceCallNotificationSettingsWebActivity.class);
        intent.putExtra("key_weburl", BannerUrlHelper.getLockScreenUrl());
        intent.putExtra(NOTIFICATION_TYPE, "SETTINGS_notification_lock_screen");
        intent.putExtra("key_title", getResources().getString(R.string.door_lock_permission_request_setting_lock_screen_notification));
        startActivity(intent);
    }

    private void initCamera() {
        // First looks the camera up by the "camera_ext_uuid" extra, then falls back to a basic
        // device built from deviceItem.
        camera = CameraHub.getInstance().getCamera(getIntent().getStringExtra("camera_ext_uuid"));
        if (camera == null) {
            camera = CameraHub.getInstance().getCamera(DeviceItem.createBasicDevice(deviceItem));
        }
        // Registers right away so defence-audio replies requested on the next line can arrive
        // before the first onResume.
        camera.registerICameraListener(this);
        CameraHelper.getDefenceAudio(camera);
    }

    /**
     * Camera replies are not used on this screen; the listener exists only to satisfy
     * OnICameraListener.
     */
    @Override
    public void receiveIOCtrlData(int sType, byte[] buf) {

    }

    @Override
    public void receiveUpdateConnectStates(int state) {

    }
}
