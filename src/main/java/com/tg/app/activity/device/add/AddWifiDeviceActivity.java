/*
 * Lists the ways to add a Wi-Fi device: hotspot, QR code, LAN and Bluetooth. The source passed as
 * DEVICE_ADD_FROM through start() is read in onCreate before initView, so the LAN entry can be
 * hidden for some sources. The hotspot, QR code and LAN choices may set a title on the shared
 * DeviceAddReportBean and store it back in DeviceAddReport. Unlike the chooser, this activity
 * stays open after a choice.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.ixdevex.icam.feat.device_manage.add.blue.BluetoothSanDeviceActivity;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;

import java.util.Objects;

public class AddWifiDeviceActivity extends BaseActivity implements View.OnClickListener {

    public final static String TAG = "AddWifiDeviceActivity";

    public static final String DEVICE_ADD_FROM = "add_device_from";
    /**
     * Source value for callers coming from the 4G/Wi-Fi chooser; it hides the LAN entry.
     */
    public static final String DEVICE_ADD_FROM_4GWIFI = "add_device_from_4GWifiChoose";

    /**
     * A second source value that also hides the LAN entry, compared exactly instead of ignoring
     * case.
     */
    static final String FROM_FEED = "form_feed";

    public String addDeviceFrom;

    /**
     * Callers should start the screen through this method so the source extra is always set; a
     * null extFrom leaves all entries visible.
     */
    public static void start(Context context, String extFrom) {
        Intent intent = new Intent(context, AddWifiDeviceActivity.class);
        intent.putExtra(DEVICE_ADD_FROM, extFrom);
        context.startActivity(intent);
    }

    private void openQrcodeScan() {
        DeviceAddReportBean sFoundBean = DeviceAddReport.getInstance().getReportBean();
        if (sFoundBean != null) {
            sFoundBean.title = "wifi_device_scan";
        }
        // Mode 1 opens the code screen for QR-code adding; openLanAdd uses the same screen with
        // mode 3.
        ActivityHelper.goToCodeWifiDeviceActivity(this, 1);
        if (sFoundBean != null) {
            DeviceAddReport.getInstance().setReportBean(sFoundBean);
        }
    }

    private void openHotspotAdd() {
        DeviceAddReportBean sFoundBean = DeviceAddReport.getInstance().getReportBean();
        // The "wifi_ap" title is set only when local AP connect is disabled; otherwise the bean
        // keeps its previous title.
        if (!CameraHub.getInstance().isEnableLocalApConnect()) {
            if (sFoundBean != null) {
                sFoundBean.title = "wifi_ap";
            }
        }
        ActivityHelper.goToWifiDeviceByHotspot(this);
        if (sFoundBean != null) {
            DeviceAddReport.getInstance().setReportBean(sFoundBean);
        }
    }

    @Override
    public void initView() {
        findViewById(R.id.ap_add_rel).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.rl_choose_lan).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
        findViewById(R.id.bluetooth_add).setOnClickListener(this);
        // Bluetooth adding is hidden whenever AppHelper.isHibirds() returns true.
        findViewById(R.id.bluetooth_add).setVisibility(AppHelper.isHibirds() ? View.GONE : View.VISIBLE);
        View sp_line = findViewById(R.id.qrcode_wired_sp_line);
        findViewById(R.id.ap_add_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.qrcode_add_rel).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_choose_lan).setVisibility(View.VISIBLE);
        // Ignores case; the FROM_FEED test below uses exact equality.
        if (StringUtils.equalsIgnoreCase(addDeviceFrom, DEVICE_ADD_FROM_4GWIFI)) {
            findViewById(R.id.rl_choose_lan).setVisibility(View.GONE);
        }
        sp_line.setVisibility(View.VISIBLE);
        if (Objects.equals(addDeviceFrom, FROM_FEED)) {
            findViewById(R.id.rl_choose_lan).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.ap_add_rel) {
            openHotspotAdd();
        } else if (i == R.id.qrcode_add_rel) {
            openQrcodeScan();
        } else if (i == R.id.rl_choose_lan) {
            openLanAdd();
        } else if (i == R.id.back_toolbar) {
            finish();
        } else if (i == R.id.bluetooth_add) {
            BluetoothSanDeviceActivity.start(AddWifiDeviceActivity.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_wifi_device);
        // Must run before initView, which reads addDeviceFrom to decide whether the LAN entry is
        // shown.
        addDeviceFrom = getIntent().getStringExtra(DEVICE_ADD_FROM);
        hideActionBar();
        initView();
    }

    public final void openLanAdd() {
        DeviceAddReportBean sFoundBean = DeviceAddReport.getInstance().getReportBean();
        // Navigation starts before the title is set; both act on the same bean object, so the
        // stored bean carries "wifi_lan".
        ActivityHelper.goToCodeWifiDeviceActivity(this, 3);
        if (sFoundBean != null) {
            sFoundBean.title = "wifi_lan";
        }
        if (sFoundBean != null) {
            DeviceAddReport.getInstance().setReportBean(sFoundBean);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
