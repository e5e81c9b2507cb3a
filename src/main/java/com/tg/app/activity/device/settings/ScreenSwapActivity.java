/*
 * Shows one switch for a screen-swap preference that is stored per device uuid and per user id.
 * The starting value is read through ActivityHelper, and each toggle writes it back. onPause
 * writes the switch's final state again. Without device info in the intent the switch keeps its
 * layout default and nothing is stored.
 */
package com.tg.app.activity.device.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.zaldefen.view.SettingItemSwitchView;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.app.helper.ActivityHelper;
import com.tg.appcommon.android.TGLog;
import com.tg.data.bean.DeviceSettingsInfo;

public class ScreenSwapActivity extends DeviceSettingsBaseActivity {
    public static final String TAG = "ScreenSwapActivity_";
    public DeviceSettingsInfo deviceSettingsInfo;
    public SettingItemSwitchView switchView;
    public int userId = 0;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_screen_swap);
        hideActionBar();
        getIntentData();
        initView();
        initData();
        backClickEvent();
    }

    @Override
    public void initView() {
        switchView = findViewById(R.id.rl_screen_swap);
        switchView.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * 填充数据对象
     */
    private void getIntentData() {
        deviceSettingsInfo = getIntent().getParcelableExtra("settings_ext_device_info");
        // The stored user id is part of the key, so each user who signs in on this phone keeps a
        // separate setting for the same device.
        userId = PreferenceUtil.getInt(this, "pre_user_id");
    }

    /**
     * 初始化UI数据
     */
    @SuppressLint("SetTextI18n")
    private void initData() {
        if (deviceSettingsInfo != null) {
            boolean isSwapOn = ActivityHelper.getSwapScreen(this, deviceSettingsInfo.uuid, userId);
            // The listener is detached while the saved value is applied, so setting it in code
            // does not write the value straight back.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(isSwapOn);
            switchView.setOnCheckedChangeListener(checkedListener);
        }
    }

    public final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (deviceSettingsInfo != null) {
                ActivityHelper.setSwapScreen(ScreenSwapActivity.this, deviceSettingsInfo.uuid, userId, isChecked);
            }
            TGLog.i(TAG, "swap state changed: " + isChecked);
        }
    };

    @Override
    public void onPause() {
        // The switch's final state is saved again on every pause, whatever the toggle listener
        // last wrote.
        if (deviceSettingsInfo != null && switchView != null) {
            ActivityHelper.setSwapScreen(ScreenSwapActivity.this, deviceSettingsInfo.uuid, userId, switchView.isChecked());
            TGLog.i(TAG, "persist final swap state: " + switchView.isChecked());
        }
        super.onPause();
    }
}
