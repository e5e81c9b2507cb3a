package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;

/**
 * "4G device" entry of adding a device: the user picks a 4G camera (scan its QR code and
 * activate its SIM) or a 4G car recorder (its own add page: scan or search).
 */
public class Add4GChooseActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_4g_choose);
        hideActionBar();
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.rel_add_4g).setOnClickListener(this);
        findViewById(R.id.rel_add_4g_car).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rel_add_4g) {
            markReport("4g_qrcode");
            // As the 4G path of the Wi-Fi/4G choice: scan the 4G camera's QR code.
            Intent intent = new Intent(this, AddFragmentTabActivity.class);
            intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_ADD_TYPE, AddFragmentTabActivity.DEVICE_ADD_TYPE_QRCODE_SCAN);
            intent.putExtra(AddFragmentTabActivity.EXT_DEVICE_FROM_4G, true);
            startActivity(intent);
        } else if (id == R.id.rel_add_4g_car) {
            markReport("car");
            startActivity(new Intent(this, AddCarDeviceActivity.class));
        } else if (id == R.id.back_toolbar) {
            finish();
        }
    }

    private static void markReport(String title) {
        DeviceAddReportBean bean = DeviceAddReport.getInstance().getReportBean();
        if (bean != null) {
            bean.title = title;
            DeviceAddReport.getInstance().setReportBean(bean);
        }
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
