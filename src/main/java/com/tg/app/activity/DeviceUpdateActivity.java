package com.tg.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.core.backend.service.request.Http;
import com.brirolin.core.backend.service.request.HttpResponse;
import com.google.gson.JsonObject;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.app.bean.FirmwareUpgrade;
import com.tg.app.bean.FirmwareUpgrade_;
import com.tg.app.util.ObjectBoxUtil;

import io.objectbox.Box;

/**
 * 固件升级：shows a device's firmware version and, when a newer one is out, its notes and the
 * upgrade button. Starting the upgrade records it (FirmwareUpgrade); the device list then follows
 * its progress through UpgradeService.
 */
public class DeviceUpdateActivity extends BaseActivity {
    public static final String EXT_SETTINGS = "settings_ext_device_info";

    private DeviceSettingsInfo settingsInfo;
    private TextView currentVersionView;
    private TextView newVersionView;
    private TextView descView;
    private Button upgradeButton;
    private String newVersion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceupdate);
        hideActionBar();
        settingsInfo = getIntent().getParcelableExtra(EXT_SETTINGS);
        initView();
        loadFirmwareInfo();
    }

    @Override
    public void initView() {
        setClickBack(null);
        currentVersionView = findViewById(R.id.tv_device_update_current);
        newVersionView = findViewById(R.id.tv_device_update_new);
        descView = findViewById(R.id.tv_device_update_desc);
        upgradeButton = findViewById(R.id.btn_device_update);
        upgradeButton.setText(R.string.upgrade_now);
        upgradeButton.setOnClickListener(v -> startUpgrade());
        if (settingsInfo != null) {
            currentVersionView.setText(String.format(getString(R.string.hard_now_version), settingsInfo.version));
        }
        showUpgradeState(settingsInfo != null && settingsInfo.hasDeviceUpdate && !isUpgrading());
    }

    private boolean isUpgrading() {
        Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgrade();
        return box != null && settingsInfo != null
                && box.query().equal(FirmwareUpgrade_.deviceId, settingsInfo.deviceID).build().findFirst() != null;
    }

    private void showUpgradeState(boolean canUpgrade) {
        upgradeButton.setVisibility(canUpgrade ? View.VISIBLE : View.GONE);
        newVersionView.setVisibility(canUpgrade && !TextUtils.isEmpty(newVersion) ? View.VISIBLE : View.GONE);
        if (!canUpgrade) {
            if (isUpgrading()) {
                descView.setText(String.format(getString(R.string.device_item_upgrade_progress), 0));
            } else {
                descView.setText(R.string.text_latest_version);
            }
        }
    }

    /** Asks the backend for the device's current and newest firmware. */
    private void loadFirmwareInfo() {
        if (settingsInfo == null) {
            return;
        }
        Http.build().path("v2/device/firmware/info").param("device_id", settingsInfo.deviceID).post(this::onFirmwareInfo);
    }

    private void onFirmwareInfo(HttpResponse response) {
        if (isFinishing() || response == null || !response.isSuccess()) {
            return;
        }
        JsonObject data = response.asJsonObject();
        if (data == null) {
            return;
        }
        if (data.has("current_version")) {
            currentVersionView.setText(String.format(getString(R.string.hard_now_version), data.get("current_version").getAsString()));
        }
        if (data.has("new_version")) {
            newVersion = data.get("new_version").getAsString();
            newVersionView.setText(newVersion);
        }
        if (data.has("desc")) {
            descView.setText(data.get("desc").getAsString());
        }
        boolean canUpgrade = data.has("is_upgrade") && data.get("is_upgrade").getAsInt() == 1;
        settingsInfo.hasDeviceUpdate = canUpgrade;
        showUpgradeState(canUpgrade && !isUpgrading());
    }

    /** Asks the backend to upgrade the device and records the upgrade. */
    private void startUpgrade() {
        if (settingsInfo == null) {
            return;
        }
        showLoading();
        Http.build().path("v2/device/firmware/upgrade").param("device_id", settingsInfo.deviceID).post(response -> {
            hideLoading();
            if (response == null || !response.isSuccess()) {
                showToast(R.string.device_item_upgrade_failure);
                return;
            }
            Box<FirmwareUpgrade> box = ObjectBoxUtil.getFirmwareUpgrade();
            if (box != null) {
                box.query().equal(FirmwareUpgrade_.deviceId, settingsInfo.deviceID).build().remove();
                FirmwareUpgrade record = new FirmwareUpgrade();
                record.deviceId = settingsInfo.deviceID;
                record.deviceUuid = settingsInfo.uuid;
                record.created_at = System.currentTimeMillis();
                record.targetVersion_no = newVersion;
                box.put(record);
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
