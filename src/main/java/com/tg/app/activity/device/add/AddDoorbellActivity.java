/*
 * Shows the doorbell add menu. Its Wi-Fi entry leads either to the tabbed add screen or to
 * AddDoorLockActivity, depending on whether CameraHub allows local AP connection. onCreate logs
 * the add event and replaces the DeviceAddReport bean with a new one that carries the start time
 * and user id, so each visit starts a new report.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;

public class AddDoorbellActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used by checkLocationPermissions with request code 999, which is the code
     * onRequestPermissionsResult handles.
     */
    public static final String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private boolean checkLocationPermissions() {
        PermissionUtil permissionUtil = new PermissionUtil(this);
        return permissionUtil.checkPermissions(this, 999, locationPermissions);
    }

    @Override
    public void initView() {
        RelativeLayout relAddWifi = findViewById(R.id.rel_add_wifi);
        Button addChooseBtnBack = findViewById(R.id.add_choose_btn_back);
        relAddWifi.setOnClickListener(this);
        addChooseBtnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rel_add_wifi) {
            DeviceAddReportBean reportBean = DeviceAddReport.getInstance().getReportBean();
            Intent intent = new Intent();
            // With local AP connect enabled, opens AddFragmentTabActivity with add type 2;
            // otherwise opens AddDoorLockActivity with an ADD_FROM extra and sets the report title
            // to wifi_ap.
            if (CameraHub.getInstance().isEnableLocalApConnect()) {
                intent.setClass(this, AddFragmentTabActivity.class);
                intent.putExtra("ext_add_device_type", 2);
            } else {
                intent.setClass(this, AddDoorLockActivity.class);
                String val = "";
                if (i == R.id.rel_add_4g_lamp) {
                    val = AddDoorLockActivity.ADD_FROM_LAMP;
                }
                intent.putExtra(AddDoorLockActivity.ADD_FROM, val);
                if (reportBean != null) {
                    reportBean.title = "wifi_ap";
                }
            }
            startActivity(intent);
        } else if (i == R.id.add_choose_btn_back) {
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_doorbell_choose);
        hideActionBar();
        initView();
        LogUtils.matTrackCustomKVEvent(this, "device_add", "AD1");

        // Any earlier report bean is replaced, so timing starts when this menu opens; the user id
        // is read as an int preference and stored in its string form.
        DeviceAddReportBean reportBean = new DeviceAddReportBean();
        reportBean.startTime = System.currentTimeMillis();
        reportBean.userID = String.valueOf(PreferenceUtil.getInt(this, "pre_user_id"));
        DeviceAddReport.getInstance().setReportBean(reportBean);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only request code 999 is handled, and both outcomes are just logged.
            case 999:
                if (!PermissionUtil.verifyPermissions(grantResults)) {
                    TGLog.d("onRequestPermissionsResult = false");
                    return;
                }
                TGLog.d("onRequestPermissionsResult = true");
                break;
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

}
