/*
 * Shows a light settings screen with a double light row and a night vision row, each labelled from
 * the current DeviceSettingsInfo. onCreate reads the device and the settings from the launching
 * intent. It then looks up the device's DeviceFeature record by uuid to hide rows the device does
 * not support, fills the double light label and registers a settings receiver. Tapping the double
 * light row starts DoubleLightActivity for a result, and the settings it returns replace
 * settingsInfo; the night vision row is handed to DeviceSettingHelper.doJump. Settings broadcasts
 * also replace settingsInfo, keeping the old id, and refresh the night vision label.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemTextView;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.data.bean.DeviceFeature;
import com.tg.data.bean.DeviceFeatureObjectBox;
import com.tg.data.bean.DeviceFeature_;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import io.objectbox.Box;

public class LightSettingsActivity extends DeviceSettingsBaseActivity {
    /**
     * Both rows are looked up in initView, so they stay null until onCreate has called it.
     */
    public SettingItemTextView doubleLightItem, nightVisionItem;
    public DeviceSettingsInfo settingsInfo;
    public DeviceItem deviceItem;

    // 广播接收器
    public DeviceSettingHelper.DeviceSettingsBroadcastReceiver settingsReceiver;

    /**
     * 注册广播接收器
     */
    private void registerReceiver() {
        // The returned receiver is kept so onDestroy can unregister the same instance.
        settingsReceiver = DeviceSettingHelper.registerReceiver(this, this::handleSettingsBroadcast);
    }

    private void setListener() {
        doubleLightItem.setOnClickListener(this::openDoubleLightSettings);
        nightVisionItem.setOnClickListener(this::openNightVisionSettings);
    }

    private void openNightVisionSettings(View view) {
        DeviceSettingHelper.doJump(this, 10, settingsInfo, deviceItem);
    }

    /**
     * 处理设置页面的广播消息
     */
    private void handleSettingsBroadcast(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if ("Intent_action_device_settings".equals(intent.getAction())) {
            DeviceSettingsInfo newSettingsInfo = intent.getParcelableExtra("settings_ext_device_info");
            if (newSettingsInfo != null) {
                // The incoming settings take over the id of the settings already held, so the
                // object passed to updateSettings carries that id; when nothing was held yet, the
                // incoming id stays.
                if (settingsInfo != null) {
                    newSettingsInfo.id = settingsInfo.id;
                }
                settingsInfo = newSettingsInfo;
                DeviceSettingHelper.updateSettings(null, settingsInfo);
                // The double light label is refreshed from onCreate and onActivityResult instead.
                updateNightVisionText();
            }
        }
    }

    private void updateDoubleLightText() {
        // Maps doubleLight values 0 to 3 to labels, e.g. 2 shows the auto string; for null
        // settings or any other value, text stays 0 and 0 is passed to setContent.
        int text = 0;
        if (settingsInfo != null && settingsInfo.doubleLight == 1) {
            text = R.string.open_alltime;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 0) {
            text = R.string.always_off;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 2) {
            text = R.string.auto;
        } else if (settingsInfo != null && settingsInfo.doubleLight == 3) {
            text = R.string.settings_open_regularly;
        }
        doubleLightItem.setContent(text);
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.settings_light_settings);
        nightVisionItem =  (SettingItemTextView) findViewById(com.tg.app.R.id.rl_settings_night_vision);
        doubleLightItem = (SettingItemTextView) findViewById(com.tg.app.R.id.rl_settings_double_light);
        // setListener dereferences both rows, so it must run after they are found.
        setListener();
        backClickEvent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK the returned extra replaces settingsInfo; a cancelled result leaves it
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            settingsInfo = data.getParcelableExtra("settings_ext_device_info");
            updateDoubleLightText();
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Android requires requestWindowFeature before content is added, which is why it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(com.tg.app.R.layout.activity_light_settings);

        // initView runs before the extras are read, so both rows exist when their visibility and
        // labels are set below.
        initView();

        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        settingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        if (deviceItem != null) {
            final Box<DeviceFeature> deviceFeature = DeviceFeatureObjectBox.getDeviceFeature();
            if (deviceFeature != null) {
                // The first DeviceFeature whose uuid matches the device decides row visibility;
                // without a device, box or matching record, both rows stay visible.
                DeviceFeature feature = deviceFeature.query(DeviceFeature_.uuid.equal(deviceItem.uuid)).build().findFirst();
                if (feature != null) {
                    if (!feature.doubleLight) {
                        // 设备不支持双光灯
                        doubleLightItem.setVisibility(View.GONE);
                    }
                    if (!feature.dayNight) {
                        // 设备不支持夜视
                        nightVisionItem.setVisibility(View.GONE);
                        // With the night vision row gone, the double light row's divider line is
                        // hidden too.
                        doubleLightItem.showLine(false);
                    }
                }
            }
        }

        // The night vision label is not set here; onResume sets it, and onResume runs after
        // onCreate.
        updateDoubleLightText();
        registerReceiver();
    }

    @Override
    public void onSetupFailed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销广播接收器
        DeviceSettingHelper.unregisterReceiver(this, settingsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume recomputes the label from whatever settingsInfo holds at that moment.
        updateNightVisionText();
    }

    public final void updateNightVisionText() {
        final int timerTitle;
        // nightVision values 0 and 1 get their own labels; any other value, or null settings,
        // falls through to the always-night string.
        if (settingsInfo != null && settingsInfo.nightVision == 0) {
            timerTitle = R.string.settings_auto_switch_night_mode;
        } else if (settingsInfo != null && settingsInfo.nightVision == 1) {
            timerTitle = R.string.settings_close_night_mode;
        } else {
            timerTitle = R.string.settings_always_night_mode;
        }

        nightVisionItem.setContent(timerTitle);
    }

    public final void openDoubleLightSettings(View v) {
        Intent intent = new Intent(getBaseContext(), DoubleLightActivity.class);

        intent.putExtra("settings_ext_device_info", settingsInfo);
        // The camera uuid is forwarded unchanged from this activity's own launching intent.
        intent.putExtra("camera_ext_uuid", getIntent().getStringExtra("camera_ext_uuid"));
        intent.putExtra("ext_device_info", deviceItem);
        // onActivityResult does not check this request code, so any RESULT_OK result updates the
        // double light label.
        startActivityForResult(intent, 0);
    }
}
