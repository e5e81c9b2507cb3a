/*
 * Lock-bell add screen that keeps its confirm button disabled until a checkbox is ticked, then
 * goes either to Bluetooth device selection or to AP Wi-Fi setup, depending on the add_from_device
 * extra. onCreate makes a device uuid for each screen instance, and both the AP route and the help
 * link reuse it.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.ObjectBoxUtil;
import com.tg.app.util.UriUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.bean.DeviceSettingsInfo_;

import io.objectbox.Box;

public class AddLockBellActivity extends BaseActivity {

    private Button tipsButton;
    private String deviceUuid;
    private String addFromDevice;

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Any value other than add_from_device_bluetooth (compared ignoring case) takes the AP path,
     * which passes the same generated uuid as both uuid and wifi_uuid.
     */
    private void onTipsButtonClicked(View view) {
        if (StringUtils.equalsIgnoreCase(addFromDevice,"add_from_device_bluetooth")){
            startActivity(new Intent(this, SelectBluetoothDeviceActivity.class));
        } else {
            Intent intent = new Intent(this, ApSetWifiActivityEx.class);
            intent.putExtra("uuid", deviceUuid);
            intent.putExtra("wifi_uuid", deviceUuid);
            intent.putExtra("device_type", "lockbell");
            startActivity(intent);
        }
    }

    /**
     * Looks up settings stored under the generated uuid and attaches the first match, which
     * ObjectBox returns as null when nothing matches; the help page opens either way, even when
     * the box is unavailable.
     */
    private void onDescriptionClicked(View view) {
        Box<DeviceSettingsInfo> deviceSettingsInfoBox = ObjectBoxUtil.getDeviceSettingsInfo();
        Intent intent = new Intent();
        if (deviceSettingsInfoBox != null) {
            intent.putExtra("settings_ext_device_info",
                    deviceSettingsInfoBox.query(DeviceSettingsInfo_.uuid.equal(deviceUuid)).build().findFirst());
        }
        UriUtil.openServePlayImpl(this, intent, "/webview/docs/door-lock-with-camera/how-to-enter-config-network-mode", "", 0);

    }

    @Override
    public void initView() {
        this.tipsButton = findViewById(R.id.hear_tips_button);
        // Starts disabled; onFilterCheckedChanged enables it again once the checkbox is ticked.
        ActivityHelper.setLoginStyleButtonEnable(tipsButton, false);
        tipsButton.setOnClickListener(this::onTipsButtonClicked);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        findViewById(R.id.tv_preparation_before_add_description).setOnClickListener(this::onDescriptionClicked);
        CheckBox filterAllCheckBox = findViewById(R.id.cb_message_filter_device_all);
        filterAllCheckBox.setOnCheckedChangeListener(this::onFilterCheckedChanged);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_lockbell);
        hideActionBar();
        // The id is "and_" followed by five characters from getRandomStr; it is made again on each
        // onCreate, so a recreated activity gets a new id.
        deviceUuid = String.format("and_%s", StringUtils.getRandomStr(5));
        addFromDevice = getIntent().getStringExtra("add_from_device");
        // Must come after setContentView, because initView looks up views in that layout.
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onFilterCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ActivityHelper.setLoginStyleButtonEnable(tipsButton, isChecked);
    }
}
