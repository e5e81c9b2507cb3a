/*
 * Plain full-screen page with no title bar and two choices: go back to the device list, or open
 * the Wi-Fi search flow again. Both are handled by ActivityHelper navigation calls.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;

/**
 * 无法扫描到设备页面
 */
public class DisScanDeviceActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView; calling it
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ap_dis_scan);
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        // Sets up the toolbar and back handling with null arguments, then connects the two
        // buttons.
        modifyToolBar(null, false);
        setClickBack(null);
        findViewById(R.id.device_ap_add_back_to_home).setOnClickListener(this::onBackToHomeClicked);
        findViewById(R.id.device_ap_add_again).setOnClickListener(this::onScanAgainClicked);
    }

    private void onBackToHomeClicked(View view) {
        ActivityHelper.gotoDeviceListPage(this);
    }

    private void onScanAgainClicked(View view) {
        ActivityHelper.goToSearchWifi(this);
    }
}
