/*
 * Offers three ways to add a door-lock style device: an AP hotspot guide, a QR-code flow and a
 * Bluetooth flow. Each is routed by the ADD_FROM extra read in onCreate. When fromDevice matches
 * the lamp constant, ignoring case, the binding flows go to the code Wi-Fi screen and the AP guide
 * is set up for the lamp camera; other values use the lock-bell screens. Before leaving, the flows
 * update the title of the report bean that DeviceAddReport holds, which the earlier add menus
 * created.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;

public class AddDoorLockActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key; its value is one of the constants below, or an empty string when a
     * doorbell entry starts this screen.
     */
    public static final String ADD_FROM = "add_from_device";

    public static final String ADD_FROM_LAMP = "add_from_device_lamp";
    public static final String ADD_FROM_LOCK_BELL = "add_from_device_lockbell";
    /**
     * Passed by the Bluetooth button as the from value of startBindingFlow.
     */
    public static final String ADD_FROM_BLUETOOTH = "add_from_device_bluetooth";
    /**
     * Null when the starting intent has no ADD_FROM extra, since getStringExtra returns null for a
     * missing key.
     */
    public String fromDevice;


    @Override
    public void initView() {
        findViewById(R.id.ap_add_rel).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
        findViewById(R.id.bluetooth_add_rel).setOnClickListener(this);
        findViewById(R.id.bluetooth_add_rel).setVisibility(AppHelper.isBuguniao() ? View.VISIBLE : View.GONE);
        findViewById(R.id.bluetooth_add_rel).setVisibility(AppHelper.isHibirds() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ap_add_rel) {
            startApFlow();
        } else if (i == R.id.qrcode_add_rel) {
            startQrCodeFlow();
        } else if (i == R.id.back_toolbar) {
            finish();
        }  else if (i == R.id.bluetooth_add_rel) {
            startBindingFlow(ADD_FROM_BLUETOOTH);
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_doorlock_device);
        if (getIntent() != null) {
            fromDevice = getIntent().getStringExtra(ADD_FROM);
        }
        hideActionBar();
        initView();
    }

    /**
     * The QR-code and Bluetooth buttons share this path and differ only in the from value; the
     * lamp case ignores that value and opens the code Wi-Fi screen with 1.
     */
    public final void startBindingFlow(String from) {
        DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
        if (reportBean != null) {
            reportBean.title = "door_lock_device_scan";
            DeviceAddReport.getInstance().setReportBean(reportBean);
        }
        if (StringUtils.equalsIgnoreCase(fromDevice, ADD_FROM_LAMP)) {
            ActivityHelper.goToCodeWifiDeviceActivity(this, 1);
        } else {
            ActivityHelper.goToAddLockBellActivity(this, from);
        }
    }

    public final void startQrCodeFlow() {
        startBindingFlow("");
    }

    public final void startApFlow() {
        DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
        // The door_lock_ap title is set only when local AP connect is disabled; when it is
        // enabled, the report keeps its earlier title.
        if (!CameraHub.getInstance().isEnableLocalApConnect()) {
            if (reportBean != null) {
                reportBean.title = "door_lock_ap";
            }
        }
        Intent intent = new Intent();
        intent.setClass(this, ApGuideActivity.class);
        // Lamp uses guide type 3 with device type LampCamWifi; every other origin, including the
        // empty string, gets type 2 with lockbell.
        if (StringUtils.equalsIgnoreCase(fromDevice, ADD_FROM_LAMP)) {
            intent.putExtra("ap_guide_type", 3);
            intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", "LampCamWifi");
        } else {
            intent.putExtra("ap_guide_type", 2);
            intent.putExtra("ApSetWifiActivity_EXT_DEVICE_TYPE", "lockbell");
        }
        startActivity(intent);

        // The bean is stored back after the guide is launched, and only if one existed.
        if (reportBean != null) {
            DeviceAddReport.getInstance().setReportBean(reportBean);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
