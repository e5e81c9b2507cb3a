package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.appcommon.android.TGLog;

/**
 * A scanned device that can go online both over 4G and over Wi-Fi (its QR code ends in
 * "&4g&wifi"): the user picks how to connect it. The device's 12-character UUID comes in
 * "wifi_uuid".
 * <ul>
 *     <li>4G: the 4G add flow with the UUID preset, so it connects without scanning again.</li>
 *     <li>Wi-Fi: the QR-code Wi-Fi flow, straight to choosing the Wi-Fi network.</li>
 * </ul>
 */
public class Add4GWifiChooseActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "Add4GWifiChooseActivity";
    public static final String EXT_WIFI_UUID = "wifi_uuid";

    private String uuid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The choose-4G-or-Wi-Fi page of the add flow has the same two rows.
        setContentView(R.layout.activity_add_wifi_choose);
        hideActionBar();
        uuid = getIntent().getStringExtra(EXT_WIFI_UUID);
        TGLog.i(TAG, "uuid = " + uuid);
        initView();
    }

    @Override
    public void initView() {
        View add4g = findViewById(R.id.rel_add_4g);
        View addWifi = findViewById(R.id.rel_add_wifi);
        add4g.setVisibility(View.VISIBLE);
        addWifi.setVisibility(View.VISIBLE);
        add4g.setOnClickListener(this);
        addWifi.setOnClickListener(this);
        findViewById(R.id.add_choose_btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_4g) {
            start4gFlow();
        } else if (id == R.id.rel_add_wifi) {
            startWifiFlow();
        } else if (id == R.id.add_choose_btn_back) {
            finish();
        }
    }

    private void start4gFlow() {
        markReport("4g_wifi_choose_4g");
        Intent intent = new Intent(this, AddFragmentTabActivity.class);
        intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE_SCAN);
        intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_FROM_4G, true);
        intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_UUID, uuid);
        startActivity(intent);
        finish();
    }

    private void startWifiFlow() {
        markReport("4g_wifi_choose_wifi");
        Intent intent = new Intent(this, AddFragmentTabActivity.class);
        intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE);
        intent.putExtra(AddFragmentTabActivity.EXT_DIRECT_TO_CHOOSE_WIFI, true);
        startActivity(intent);
        finish();
    }

    private static void markReport(String title) {
        DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();
        if (bean != null) {
            bean.title = title;
            DeviceAddReport.getInstance().setReportBean(bean);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
