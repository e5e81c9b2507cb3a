package com.tg.app.activity.device.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.data.bean.DeviceItem;
import com.welveto.custom.R;

/**
 * The WeChat notification page of a device, opened by DeviceHelper.openDeviceWechat with the
 * device under "ext_device_info".
 */
public class WechatNotifyActivity extends BaseActivity {

    private DeviceItem deviceItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
    }

    @Override
    public void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(this);
        title.setTextSize(18);
        String name = deviceItem != null ? deviceItem.name : null;
        title.setText(TextUtils.isEmpty(name) ? getString(R.string.wechat_notify_title)
                : name + " - " + getString(R.string.wechat_notify_title));
        TextView desc = new TextView(this);
        desc.setText(R.string.wechat_notify_desc);
        desc.setPadding(0, padding, 0, 0);
        root.addView(title);
        root.addView(desc);
        setContentView(root);
    }
}
