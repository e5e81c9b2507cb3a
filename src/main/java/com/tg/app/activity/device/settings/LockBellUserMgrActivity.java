package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.view.Window;

import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;
import com.tg.data.bean.DeviceItem;

/**
 * 用户管理 of a lock doorbell, opened from its settings with the device ("ext_device_info"). The
 * code holds no request for the lock's users, so the page is the screen's frame: its layout, the
 * setting's title and back.
 */
public class LockBellUserMgrActivity extends DeviceSettingsBaseActivity {
    public DeviceItem deviceItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lockbell_user_mgr);
        hideActionBar();
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
    }

    @Override
    public void initView() {
        modifyToolBar(getIntent().getStringExtra("device_setting_item_title"));
        backClickEvent();
    }
}
