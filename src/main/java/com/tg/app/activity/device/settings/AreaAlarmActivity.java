/*
 * Shows the area-alarm settings entry screen for one camera. Tapping the mode row opens
 * AreaAlarmModeActivity and passes on the same camera uuid. The mode row's text depends on the
 * DeviceSettingsInfo passed in.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;

import com.base.BaseActivity;
import com.zaldefen.view.SettingItemTextView;
import com.tg.app.R;
import com.tg.data.bean.DeviceSettingsInfo;

/**
 * 设置 定向报警
 */
public class AreaAlarmActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_alarm);
        initView();
        hideActionBar();
    }


    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }


    @Override
    public void initView() {
        DeviceSettingsInfo virtualInfo = getIntent().getParcelableExtra("settings_ext_device_info");

        setClickBack(null);

        findViewById(R.id.rl_settings_area_alarm_mode).setOnClickListener(v -> {
            Intent intent = new Intent(this, AreaAlarmModeActivity.class);
            intent.putExtra("camera_ext_uuid", getIntent().getStringExtra("camera_ext_uuid"));
            startActivity(intent);
        });
        SettingItemTextView viewById1 = findViewById(R.id.rl_settings_area_alarm);
        // The "someone appears" text is set only when the settings extra is present and ai_service
        // is true; otherwise setContent is never called.
        if (virtualInfo != null && virtualInfo.ai_service) {
            viewById1.setContent(R.string.area_alarm_type_someone_appears);
        }


    }
}
