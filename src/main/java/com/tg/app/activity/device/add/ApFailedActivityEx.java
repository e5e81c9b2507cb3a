/*
 * AP-mode failure screen that keeps the device uuid from the wifi_uuid extra so a retry can resume
 * with it. "Back to home" reopens the device list and finishes. "Add again" asks the global config
 * which route to take: with scan-AP mode it opens the QR scan screen, otherwise it opens the Wi-Fi
 * setup screen. Both routes pass the uuid. A bind_failed log is uploaded on open, and back presses
 * are ignored.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.AppUtil;

import java.util.HashMap;

public class ApFailedActivityEx extends BaseActivity {

    private String mUUID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ap_failed2);
        hideActionBar();
        initView();

        // The uuid is read after initView, but the handlers only read mUUID when clicked, so by
        // then it is set. If there is no extra, the uuid is null and null is what gets forwarded.
        if (getIntent() != null) {
            mUUID = getIntent().getStringExtra("wifi_uuid");
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("mode", "bind_app");
        map.put("event", "bind_failed");
        LogUtils.uploadLog(map, null);
    }

    @Override
    public void initView() {
        findViewById(R.id.device_ap_add_back_to_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(ApFailedActivityEx.this.getBaseContext(), DeviceListActivity.class);
                startActivity(intent);
                ApFailedActivityEx.this.finish();
            }
        });
        findViewById(R.id.device_ap_add_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config flag decides the retry path: a QR scan in a cleared task, or the
                // Wi-Fi setup screen started normally.
                if (TGGlobalConfigHelper.getInstance().isAddDeviceByScanAp()) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("ap_guide_type", 1);
                    intent.setClass(ApFailedActivityEx.this.getBaseContext(), ScanQrcodeActivity.class);
                    intent.putExtra("wifi_uuid", mUUID);
                    startActivity(intent);
                    ApFailedActivityEx.this.finish();
                } else {
                    // If the activity is already finishing or destroyed, the click is ignored, so
                    // no setup screen is started from a dying activity.
                    if (!AppUtil.isActivityFinishingOrDestroyed(ApFailedActivityEx.this)) {
                        Intent intent = new Intent(ApFailedActivityEx.this, ApSetWifiActivityEx.class);
                        // The same uuid is sent under both "uuid" and "wifi_uuid" keys for the
                        // setup screen.
                        intent.putExtra("uuid", mUUID);
                        intent.putExtra("wifi_uuid", mUUID);
                        startActivity(intent);
                        ApFailedActivityEx.this.finish();
                    }
                }
            }
        });
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Left empty so back presses are ignored and the user must choose one of the two buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
