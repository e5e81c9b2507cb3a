/*
 * Shows a device reset instruction screen whose Next button stays disabled until the user ticks
 * the confirmation checkbox. The Wi-Fi UUID and device type are read from the launching intent in
 * onCreate before initView wires the views. Next then splits on device type: 4G devices restart
 * the QR scan entry, and the rest open the add-device tabs, going straight to Wi-Fi selection with
 * the same UUID. Both paths close this screen. The help icon opens the reset help page with the
 * device settings passed in by the caller.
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
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.app.helper.TGGlobalConfigHelper;
import com.tg.app.util.UriUtil;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;

public class ResetDeviceActivity extends BaseActivity {

    public String wifiUuid;
    public String deviceType;
    public Button nextButton;

    @Override
    public void initView() {
        nextButton = findViewById(R.id.next);
        // Starts disabled; onFilterCheckChanged turns it on and off with the checkbox.
        ActivityHelper.setLoginStyleButtonEnable(nextButton, false);

        nextButton.setOnClickListener(this::onNextClick);

        View helpView = findViewById(R.id.app_icon3);
        // The help icon is optional, so a layout without it does not crash here.
        if (helpView != null) {
            helpView.setOnClickListener(this::onHelpClick);
        }

        ((CheckBox) findViewById(R.id.cb_message_filter_device_all)).setOnCheckedChangeListener(this::onFilterCheckChanged);
        modifyToolBar(null, false);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onHelpClick(View view) {
        // Whatever the launcher passed, possibly null, is forwarded as is to the help page.
        DeviceSettingsInfo info = getIntent().getParcelableExtra("settings_ext_device_info");
        Intent intent = new Intent();
        intent.putExtra("settings_ext_device_info", info);

        String url = TGGlobalConfigHelper.getInstance().getHowToResetDevice();
        // Falls back to a built-in help route when the global config gives no URL.
        if (StringUtils.isEmpty(url)) {
            url = "#/pages/help/how-to-reset-device";
        }
        UriUtil.openServePlayImpl(this, intent, url, "", 0);
    }

    private void onNextClick(View view) {
        if (DeviceTypeHelper.is4GDevice(deviceType)) {
            Intent intent = new Intent(this, ScanQrcodeEntryActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Type 1 and the direct-to-choose-wifi flag send the tab activity straight to Wi-Fi
            // selection for wifiUuid.
            Intent intent = new Intent(this, AddFragmentTabActivity.class);
            intent.putExtra("ext_add_device_type", 1);
            intent.putExtra("ext_direct_to_choose_wifi", true);
            intent.putExtra("wifi_uuid", wifiUuid);
            startActivity(intent);
            finish();
        }
    }

    private void onFilterCheckChanged(CompoundButton buttonView, boolean isChecked) {
        ActivityHelper.setLoginStyleButtonEnable(nextButton, isChecked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device);

        if (getIntent() != null) {
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
            deviceType = getIntent().getStringExtra("device_type");
        }
        hideActionBar();
        // Must run after setContentView, because initView looks up views in that layout.
        initView();
    }
}
