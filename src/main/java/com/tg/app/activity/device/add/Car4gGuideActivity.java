/*
 * Shows a pre-binding guide and opens ApDeviceListActivity once the user has ticked the agreement
 * box. The next button stays clickable but is dimmed to 40% opacity while the box is unchecked,
 * and its clicks do nothing then. The help link, or a DEVICE_RESET guide type in the intent,
 * switches the page to its reset view. Every resume checks location services and Wi-Fi before
 * requesting a scan.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusNavUtils;
import com.brirolin.module.core.wifi.scan.WiFiScanManager;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.AppHelper;
import com.tg.app.util.LogUtils;
import com.tg.appcommon.android.DialogUtil;

import java.util.HashMap;

public class Car4gGuideActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "ApGuideFragment";

    /**
     * Value of the AP_GUIDE_TYPE extra that makes every resume show the reset view.
     */
    public static final int DEVICE_RESET = 1;

    public static final String AP_GUIDE_TYPE = "ap_guide_type";

    /**
     * Stays 0, the normal guide, when the extra is absent.
     */
    private int guideType = 0;

    private CheckBox agreeCheckBox;
    private Button nextButton;

    private TextView apAddTitleText;
    private TextView wifiAddTitleText;
    private TextView descriptionText;
    private TextView helpText;

    @Override
    public void initView() {
        nextButton = findViewById(R.id.btn_before_add_next);

        apAddTitleText = findViewById(R.id.tv_device_ap_add_title);
        wifiAddTitleText = findViewById(R.id.tv_device_wifi_add_title);
        descriptionText = findViewById(R.id.tv_preparation_before_add_description);
        helpText = findViewById(R.id.tv_device_ap_add_help);
        helpText.setOnClickListener(this);

        nextButton.setOnClickListener(this);
        // The dimmed alpha is only a visual cue; onClick checks the box itself before moving on.
        nextButton.setAlpha(0.4F);
        agreeCheckBox = findViewById(R.id.cb_listener);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nextButton.setAlpha(1F);
                }else {
                    nextButton.setAlpha(0.4F);
                }

            }
        });
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When AppHelper.isDuomigeApp returns true, setDuoigeText is applied to the Wi-Fi title,
        // the checkbox and the help text.
        if (AppHelper.isDuomigeApp()) {
            AppHelper.setDuoigeText(wifiAddTitleText, agreeCheckBox, helpText);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_before_add_next) {
            // An unchecked box makes the click a no-op.
            if(agreeCheckBox.isChecked()) {
                startActivity(new Intent(getBaseContext(), ApDeviceListActivity.class));
            }

        } else if (viewId == R.id.tv_device_ap_add_help) {
            showDeviceReset();

        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_4g_car_guide);

        hideActionBar();
        // initView looks views up in the layout, so it must run after setContentView.
        initView();

        StatusNavUtils.setStatusBarColor(this, getColor(com.welveto.custom.R.color.device_add_background));

        Intent intent = getIntent();
        guideType = intent.getIntExtra(AP_GUIDE_TYPE, 0);

        // Uploads a bind_start event in bind_app mode each time the screen is created.
        HashMap<String, String> logMap = new HashMap<>();
        logMap.put("mode", "bind_app");
        logMap.put("event", "bind_start");
        LogUtils.uploadLog(logMap);

    }

    @Override
    public void onResume() {
        super.onResume();
        boolean isOpen = WiFiScanManager.scanner().isLocationEnabled(this);
        if (isOpen) {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean wifiEnabled = wifiMgr.isWifiEnabled();
            if (!wifiEnabled) {
                DialogUtil.openWifi(ActivityHelper.getActivityContext(this));
            } else {
                wifiMgr.startScan();
            }
        } else {
            DialogUtil.openGpsService(this);
        }
        // Runs on every resume after the Wi-Fi checks, so the reset view is applied again after
        // returning from a settings screen.
        if (guideType == DEVICE_RESET) {
            showDeviceReset();
        }
    }

    public final void showDeviceReset() {
        // Hides the help link and the description and replaces the AP title; nothing on this
        // screen restores them.
        helpText.setVisibility(View.GONE);
        descriptionText.setVisibility(View.GONE);
        apAddTitleText.setText(com.welveto.custom.R.string.device_reset);
    }
}
