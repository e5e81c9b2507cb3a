/*
 * Failure screen for the AP-mode add flow, which logs a bind_failed upload when it opens. "Back to
 * home" goes to the device list, removes the device Wi-Fi connection and finishes. "Add again"
 * restarts the AP guide in guide mode 1 and finishes. Hardware back does nothing, and
 * third-party-app builds hide the home button, leaving retry as the only exit.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.TGSdk;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.WifiUtil;

import java.util.HashMap;

public class ApFailedActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ap_failed);
        hideActionBar();
        initView();

        // The map is sent as a log record with mode bind_app and event bind_failed; the second
        // argument is passed as null.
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
                ActivityHelper.gotoDeviceListPage(ApFailedActivity.this);
                //Remove the old Wi-Fi device connection
                WifiUtil.removeDeviceWifi();
                ApFailedActivity.this.finish();
            }
        });
        findViewById(R.id.device_ap_add_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // CLEAR_TOP returns to an existing ApGuideActivity in the task rather than
                // stacking a new copy above this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ap_guide_type", 1);
                intent.setClass(ApFailedActivity.this.getBaseContext(), ApGuideActivity.class);
                startActivity(intent);
                ApFailedActivity.this.finish();
            }
        });

        // Only the home button is hidden, so in this case the retry button is the only way off the
        // screen.
        if (TGSdk.getInstance().isThirdPartyApp()) {
            findViewById(R.id.device_ap_add_back_to_home).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    /**
     * Left empty on purpose so back presses are swallowed and the user must choose one of the two
     * buttons.
     */
    @Override
    public void onBackPressed() {
    }
}
