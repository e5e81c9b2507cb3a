/*
 * Shows the instructions for a device that must be reset before it can be bound. Next stays
 * disabled until the confirmation checkbox is ticked, and then starts binding with the Wi-Fi UUID
 * and the device type bean taken from the launching intent. Both the toolbar back button and the
 * system back key go to a new QR scan entry screen and finish this one, so going back restarts
 * scanning rather than returning to the previous screen.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.feature.data.structure.DeviceTypeBean;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;

public class ResetErrorDeviceActivity extends BaseActivity {

    public Button nextButton;
    public String wifiUuid;
    public DeviceTypeBean deviceTypeBean;

    @Override
    public void initView() {
        nextButton = findViewById(R.id.next);
        // Disabled at first; onFilterCheckChanged keeps it in step with the checkbox.
        ActivityHelper.setLoginStyleButtonEnable(nextButton, false);

        nextButton.setOnClickListener(this::onNextClick);

        ((CheckBox) findViewById(R.id.cb_message_filter_device_all)).setOnCheckedChangeListener(this::onFilterCheckChanged);
        modifyToolBar(null, false);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackToScanClick);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onBackToScanClick(View view) {
        Intent intent = new Intent(this, ScanQrcodeEntryActivity.class);
        startActivity(intent);
        finish();
    }

    private void onNextClick(View view) {
        // The bind screen gets a reason marker saying the device should be reset, plus the device
        // type bean.
        ActivityHelper.goToBindActivity(this, wifiUuid, "device_should_reset", deviceTypeBean);
    }

    public final void onFilterCheckChanged(CompoundButton buttonView, boolean isChecked) {
        ActivityHelper.setLoginStyleButtonEnable(nextButton, isChecked);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ScanQrcodeEntryActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device_desc);
        Intent intent = getIntent();
        if (intent != null) {
            wifiUuid = intent.getStringExtra("wifi_uuid");
            // Both extras stay null if the intent lacks them, and they are passed on to binding
            // unchanged.
            deviceTypeBean = intent.getParcelableExtra("device_type_bean");
        }
        hideActionBar();
        initView();
    }
}
