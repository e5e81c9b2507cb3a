/*
 * Offers the first choice when adding a device: a 4G device or a Wi-Fi device. On creation it asks
 * for location permission, logs a tracking event, and starts a new DeviceAddReportBean stamped
 * with the current time and the stored user ID. The 4G path tags that bean before opening the tab
 * screen. Either choice finishes this activity, removing it from the back stack.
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
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;

public class AddWifiChooseActivity extends BaseActivity implements
    View.OnClickListener {

    /**
     * Fine and coarse location, requested together under request code 999.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * The code 999 here must match the check in onRequestPermissionsResult.
     */
    private boolean checkLocationPermission() {
        return new PermissionUtil(AddWifiChooseActivity.this)
            .checkPermissions(AddWifiChooseActivity.this, 999, LOCATION_PERMISSIONS);
    }

    @Override
    public void initView() {
        RelativeLayout rel_add_4g = (RelativeLayout) findViewById(R.id.rel_add_4g);
        RelativeLayout rel_add_wifi = (RelativeLayout) findViewById(R.id.rel_add_wifi);
        rel_add_wifi.setVisibility(View.VISIBLE);
        rel_add_4g.setVisibility(View.VISIBLE);
        Button back = (Button) findViewById(R.id.add_choose_btn_back);
        rel_add_4g.setOnClickListener(this);
        rel_add_wifi.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.rel_add_4g) {
            start4gAddFlow();

        } else if (i == R.id.rel_add_wifi) {
            openWifiDeviceActivity();

        } else if (i == R.id.add_choose_btn_back) {
            finish();

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_wifi_choose);
        hideActionBar();
        initView();
        // The Wi-Fi steps after this screen read the phone's Wi-Fi name, which needs location.
        checkLocationPermission();
        LogUtils.matTrackCustomKVEvent(this, "device_add", "AD1");
        // Each visit starts a new report bean, replacing whatever DeviceAddReport held before.
        DeviceAddReportBean sFoundBean = new DeviceAddReportBean();
        sFoundBean.startTime = System.currentTimeMillis();
        sFoundBean.userID = String
            .valueOf(PreferenceUtil.getInt(this, "pre_user_id"));

        DeviceAddReport.getInstance().setReportBean(sFoundBean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is only logged; neither outcome blocks the 4G or Wi-Fi choices.
        if (requestCode == 999) {
            boolean verifyPermissions = PermissionUtil.verifyPermissions(grantResults);
            if (verifyPermissions) {
                TGLog.d("onRequestPermissionsResult = true");
            } else {
                TGLog.d("onRequestPermissionsResult = false");
            }
        }
    }

    public final void openWifiDeviceActivity() {
        startActivity(new Intent(this, AddWifiDeviceActivity.class));
        // Finishing here means that Back from the Wi-Fi screen skips this chooser.
        finish();
    }

    public final void start4gAddFlow() {
        // The bean may be null if none was stored; the 4G screen still opens without a title.
        DeviceAddReportBean deviceAddReportBean = DeviceAddReport.getInstance().getReportBean();
        if (deviceAddReportBean != null) {
            deviceAddReportBean.title = "4g_qrcode";
            DeviceAddReport.getInstance().setReportBean(deviceAddReportBean);
        }
        Intent intent = new Intent(AddWifiChooseActivity.this, AddFragmentTabActivity.class);
        // Both extras are read by AddFragmentTabActivity to select the 4G add mode.
        intent.putExtra("ext_add_device_type", 5);
        intent.putExtra("EXT_DEVICE_FROM_4G", true);
        startActivity(intent);

        finish();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
