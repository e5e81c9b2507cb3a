/*
 * Debug screen for viewing and overriding the share permissions of one device passed in the
 * intent. refreshUi fills six permission switches and a legacy switch from the stored mock config,
 * or else from the effective permission, and the summary text shows the mock mode, the stored mock
 * and the effective permission side by side. Save writes the switch states as the device's mock
 * config, Clear removes it, and the mock switch persists the mock-enabled flag as soon as it
 * changes. suppressListeners is set around refreshUi so that filling the switches does not count
 * as a user toggle.
 */
package com.tg.app.activity.device.permission;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.base.BaseActivity;
import com.brirolin.feature.device.query.DevicePermissionManager;
import com.brirolin.feature.device.query.DeviceSharePermissionData;
import com.brirolin.feature.device.query.DeviceSharePermissionMockConfig;
import com.brirolin.feature.device.query.DeviceSharePermissions;
import com.tg.app.R;
import com.tg.appcommon.android.TGToast;
import com.tg.data.bean.DeviceItem;

public class DevicePermissionDebugActivity extends BaseActivity {

    public DeviceItem deviceItem;
    public TextView tvDeviceInfo;
    public TextView tvPermissionSummary;
    public Switch swMockEnabled;
    public Switch swIsLegacy;
    public Switch swLivePreview;
    public Switch swPlayback;
    public Switch swVideoTalk;
    public Switch swAlarmPush;
    public Switch swPtzControl;
    public Switch swDeviceSetting;
    // Set while the UI is being filled so the mock switch listener ignores programmatic changes
    public boolean suppressListeners;

    @Override
    public void initView() {
        tvDeviceInfo = findViewById(R.id.tv_device_info);
        tvPermissionSummary = findViewById(R.id.tv_permission_summary);
        swMockEnabled = findViewById(R.id.sw_mock_enabled);
        swIsLegacy = findViewById(R.id.sw_is_legacy);
        swLivePreview = findViewById(R.id.sw_live_preview);
        swPlayback = findViewById(R.id.sw_playback);
        swVideoTalk = findViewById(R.id.sw_video_talk);
        swAlarmPush = findViewById(R.id.sw_alarm_push);
        swPtzControl = findViewById(R.id.sw_ptz_control);
        swDeviceSetting = findViewById(R.id.sw_device_setting);
        Button btnSave = findViewById(R.id.btn_save_permission);
        Button btnClear = findViewById(R.id.btn_clear_permission);

        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        // Only a starting value: refreshUi at the end of this method sets every permission switch,
        // this one included, from stored or effective data.
        swLivePreview.setChecked(true);
        // Only the mock switch gets a listener; the legacy and permission switches are read only
        // when Save is pressed, so changing them has no effect until then.
        swMockEnabled.setOnCheckedChangeListener(this::onMockToggled);
        btnSave.setOnClickListener(this::onSaveClick);
        btnClear.setOnClickListener(this::onClearClick);
        refreshUi();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_permission_debug);
        hideActionBar();
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        // Every other method dereferences deviceItem, so with no item in the intent the screen
        // closes before any view is bound or listener set.
        if (deviceItem == null) {
            finish();
            return;
        }
        initView();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onMockToggled(CompoundButton button, boolean checked) {
        // refreshUi calls setChecked on this switch, which fires the listener; without this check,
        // filling the UI would save the flag again and log a toggle the user never made.
        if (suppressListeners) {
            return;
        }
        // Only the context is passed, so unlike the saved permissions this flag is not keyed by
        // the device.
        DevicePermissionManager.setMockEnabled(this, checked);
        Log.d("DevicePermission", "DevicePermissionDebugActivity toggle mock uuid=" + deviceItem.uuid + ", enabled=" + checked);
        // Only the summary is redrawn, so permission switches the user has changed but not saved
        // keep their state.
        refreshSummary();
    }

    private void onSaveClick(View view) {
        DeviceSharePermissions permissions = buildPermissionsFromSwitches();
        boolean isLegacy = swIsLegacy.isChecked();
        // The mock config is stored even when mock is off; the toast tells the user whether it
        // already applies or will only apply once mock is enabled.
        DevicePermissionManager.saveMockPermission(this, deviceItem, permissions, isLegacy);
        Log.d("DevicePermission", "DevicePermissionDebugActivity save uuid=" + deviceItem.uuid + ", isLegacy=" + isLegacy + ", permissions=" + com.alibaba.fastjson.JSON.toJSONString(permissions));
        TGToast.showToast(DevicePermissionManager.isMockEnabled(this) ? "Mock权限已保存并生效" : "Mock权限已保存，开启Mock后生效");
        // Re-reading from storage makes the switches show what was actually persisted rather than
        // what was typed.
        refreshUi();
    }

    private void onClearClick(View view) {
        DevicePermissionManager.clearMockPermission(this, deviceItem);
        Log.d("DevicePermission", "DevicePermissionDebugActivity clear uuid=" + deviceItem.uuid);
        TGToast.showToast("Mock权限已清空");
        // With the stored config gone, refreshUi falls back to the effective permission, or to
        // full access if there is none.
        refreshUi();
    }

    public final void refreshUi() {
        // Set before the first setChecked so the mock switch listener ignores every change made
        // here.
        suppressListeners = true;
        tvDeviceInfo.setText("设备：" + valueOrEmpty(deviceItem.name)
                + "\nUUID：" + valueOrEmpty(deviceItem.uuid)
                + "\nID：" + deviceItem.id);
        swMockEnabled.setChecked(DevicePermissionManager.isMockEnabled(this));
        DeviceSharePermissionMockConfig stored = DevicePermissionManager.readStoredMockConfig(this, deviceItem);
        DeviceSharePermissions permissions;
        boolean isLegacy;
        // Source order: a stored mock config wins; otherwise the effective permission; otherwise
        // FULL_ACCESS with isLegacy false. For example, with nothing stored and no effective data,
        // all six switches come from FULL_ACCESS and the legacy switch is off.
        if (stored != null) {
            permissions = stored.getPermissions();
            isLegacy = stored.isLegacy();
        } else {
            DeviceSharePermissionData effective = DevicePermissionManager.getEffectivePermission(deviceItem);
            permissions = effective != null ? effective.getPermissions() : DeviceSharePermissions.FULL_ACCESS;
            isLegacy = effective != null && effective.isLegacy();
        }
        swIsLegacy.setChecked(isLegacy);
        swLivePreview.setChecked(permissions.getLivePreview());
        swPlayback.setChecked(permissions.getPlayback());
        swVideoTalk.setChecked(permissions.getVideoTalk());
        swAlarmPush.setChecked(permissions.getAlarmPush());
        swPtzControl.setChecked(permissions.getPtzControl());
        swDeviceSetting.setChecked(permissions.getDeviceSetting());
        refreshSummary();
        suppressListeners = false;
    }

    public final void refreshSummary() {
        // Both values are read again on each call, so the summary reflects the latest save, clear
        // or mock toggle.
        DeviceSharePermissionMockConfig stored = DevicePermissionManager.readStoredMockConfig(this, deviceItem);
        DeviceSharePermissionData effective = DevicePermissionManager.getEffectivePermission(deviceItem);
        String storedText = stored == null ? "无" : "isLegacy=" + stored.isLegacy() + ", permissions=" + com.alibaba.fastjson.JSON.toJSONString(stored.getPermissions());
        String effectiveText = effective == null ? "无" : "isLegacy=" + effective.isLegacy() + ", permissions=" + com.alibaba.fastjson.JSON.toJSONString(effective.getPermissions());
        String modeText = DevicePermissionManager.isMockEnabled(this) ? "Mock已开启" : "Mock未开启，当前设置仅保存不生效";
        tvPermissionSummary.setText(modeText + "\n已保存Mock：" + storedText + "\n当前有效权限：" + effectiveText);
    }

    public final DeviceSharePermissions buildPermissionsFromSwitches() {
        // Argument order must match the constructor: live preview, playback, video talk, alarm
        // push, PTZ control, device setting.
        return new DeviceSharePermissions(
                swLivePreview.isChecked(),
                swPlayback.isChecked(),
                swVideoTalk.isChecked(),
                swAlarmPush.isChecked(),
                swPtzControl.isChecked(),
                swDeviceSetting.isChecked()
        );
    }

    public final String valueOrEmpty(String value) {
        // Keeps string concatenation from printing the word null when the device has no name or
        // UUID.
        return value == null ? "" : value;
    }
}
