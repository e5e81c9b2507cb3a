package com.tg.app.activity.device.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.module.core.wifi.scan.WifiToolkit;
import com.tg.app.R;
import com.tg.appcommon.android.TGLog;

/**
 * Guide for joining the phone to the device's own Wi-Fi hotspot during the AP add: it names the
 * hotspot and opens the system Wi-Fi settings. Started for REQUEST_CODE: once the phone is back on
 * this screen joined to the hotspot it answers RESULT_OK (the form goes on to the connect step);
 * back answers RESULT_CANCELED and returns to the Wi-Fi form.
 */
public class WiFiAccessGuideActivity extends BaseActivity {
    private static final String TAG = "WiFiAccessGuideActivity";
    public static final String EXT_DEVICE_UUID = "WiFiAccessGuideActivity_uuid";
    public static final String EXT_DEVICE_ID = "WiFiAccessGuideActivity_device_id";
    public static final int REQUEST_CODE = 9999;

    public static void launch(Activity activity, String deviceUuid, String deviceId) {
        Intent intent = new Intent(activity, WiFiAccessGuideActivity.class);
        intent.putExtra(EXT_DEVICE_UUID, deviceUuid);
        intent.putExtra(EXT_DEVICE_ID, deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_access_guide);
        hideActionBar();
        initView();
    }

    @Override
    public void initView() {
        String deviceUuid = getIntent().getStringExtra(EXT_DEVICE_UUID);
        TGLog.i(TAG, "initView: uuid = " + deviceUuid + ", deviceId = " + getIntent().getStringExtra(EXT_DEVICE_ID));
        modifyToolBar(R.string.wifi_access_guide_title);
        TextView tips = findViewById(R.id.tv_wifi_access_guide);
        tips.setText(getString(R.string.wifi_access_guide_tip, deviceUuid == null ? "" : deviceUuid));
        findViewById(R.id.btn_wifi_access_settings).setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS)));
        findViewById(R.id.back_toolbar).setOnClickListener(v -> finish());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, including the return from the system settings.
        String deviceUuid = getIntent().getStringExtra(EXT_DEVICE_UUID);
        if (deviceUuid != null && deviceUuid.equals(WifiToolkit.getCurWifi())) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
