/*
 * Screen that reminds the user to buy a 4G service for a device, started through launch with the
 * device id and optional type and uuid extras. Buy opens the car service page for car devices and
 * otherwise the cloud service screen. Close and later just finish.
 */
package com.tg.app.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.magicindicator.buildins.UIUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.app.R;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.DeviceTypeHelper;

public class Buy4GServiceReminderActivity extends BaseActivity {

    public static final String DEVICE_ID_KEY = "KYE_DEVICE_ID";
    public long deviceId = 0;
    public String deviceUuid = "";
    /**
     * Its initial value lasts only until onCreate, which overwrites it with the extra and so
     * leaves null when launch skipped the type.
     */
    public String deviceType = "sim";

    public static void launch(Context context, long deviceID, @Nullable String deviceType,
                              @Nullable String deviceUuid) {
        Intent intent = new Intent();
        intent.putExtra(DEVICE_ID_KEY, deviceID);
        if (!StringUtils.isEmpty(deviceType)) {
            intent.putExtra("device_type", deviceType);
        }
        // A uuid is forwarded only when it has exactly 12 characters; any other length is dropped,
        // and onCreate then reads null.
        if (!StringUtils.isEmpty(deviceUuid) && deviceUuid.length() == 12) {
            intent.putExtra("device_uuid", deviceUuid);
        }

        intent.setClass(context, Buy4GServiceReminderActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.device_name);
        title.setText("");

        modifyToolBar();

        ImageView backToolbar = (ImageView) findViewById(R.id.back_toolbar);
        backToolbar.setImageResource(com.welveto.custom.R.drawable.ic_brirolin_global_icon_close_dark_gray);
        backToolbar.setOnClickListener(this::onCloseClick);

        findViewById(R.id.buy).setOnClickListener(this::onBuyClick);
        findViewById(R.id.later).setOnClickListener(this::onLaterClick);
        TextView tips1 = findViewById(R.id.tips_1);
        View bottomContainer = findViewById(R.id.bottom_container);
        // Posted so the bottom container has been measured before its height is used.
        tips1.post(() -> adjustTipsMargin(bottomContainer, tips1));
    }

    private void adjustTipsMargin(View bottomContainer, TextView tips1) {
        int bottomHeight = bottomContainer.getMeasuredHeight();
        int emptyHeight = UIUtil.getScreenHeight(this) - bottomHeight;
        // The top margin is one third of the screen height left above the bottom container. For
        // example, a screen of 1920 with a bottom of 420 leaves 1500, giving a margin of 500. The
        // int cast truncates fractions.
        int topMargin = (int) (emptyHeight * 1.0 / 3.0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tips1.getLayoutParams();
        layoutParams.topMargin = topMargin;
        tips1.setLayoutParams(layoutParams);
    }

    private void onCloseClick(View v) {
        finish();
    }

    private void onBuyClick(View v) {
        if (DeviceTypeHelper.isCar(deviceType)) {
            // The car branch leaves this screen open, while the other branch finishes it after
            // starting the cloud screen.
            ActivityHelper.openCarService(this, deviceId, deviceUuid);
        } else {
            Intent intent = new Intent();
            // Only deviceID is filled in the settings object passed on, along with service type
            // value 3.
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            deviceSettingsInfo.deviceID = deviceId;
            intent.putExtra("settings_ext_device_info", deviceSettingsInfo);
            intent.putExtra("ext_cloud_service_type", 3);
            intent.setClass(this, CloudServiceActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void onLaterClick(View v) {
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_service_buy_reminder);
        deviceId = getIntent().getLongExtra(DEVICE_ID_KEY, 0);
        deviceType = getIntent().getStringExtra("device_type");
        deviceUuid = getIntent().getStringExtra("device_uuid");
        // initView needs the extras above already read and the layout already set.
        initView();
        hideActionBar();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
