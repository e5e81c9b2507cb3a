/*
 * Lets the user choose how to add a car device: scan a QR code or search. Each choice opens
 * AddFragmentTabActivity with its own add type, 7 for scan and 8 for search, and writes a matching
 * title into the shared add report bean. The back button only finishes the activity.
 */
package com.tg.app.activity.device.add;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.report.DeviceAddReport;
import com.tg.app.report.DeviceAddReportBean;
import com.tg.appcommon.android.StatusNavUtils;

public class AddCarDeviceActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView; Android throws if a window feature is requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_add_car_device);
        hideActionBar();
        initView();

        // Context.getColor(int) exists only from API 23. Older devices fall back to the deprecated
        // Resources.getColor for the same colour resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusNavUtils.setStatusBarColor(this, getColor(R.color.device_add_background));
        } else {
            StatusNavUtils.setStatusBarColor(this, getResources().getColor(R.color.device_add_background));
        }
    }


    @Override
    public void initView() {
        findViewById(R.id.rl_choose_search).setOnClickListener(this);
        findViewById(R.id.qrcode_add_rel).setOnClickListener(this);
        findViewById(R.id.back_toolbar).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The bean is read once before the branch. Its title is set after startActivity, but still
        // within this handler, so the new screen sees the updated title when it reads the shared
        // report.
        DeviceAddReportBean mReportBean = DeviceAddReport.getInstance().getReportBean();
        int id = v.getId();
        if (id == R.id.qrcode_add_rel) {
                intent = new Intent(this, AddFragmentTabActivity.class);
                intent.putExtra("ext_add_device_type", 7);
                startActivity(intent);
                if (mReportBean != null) {
                    mReportBean.title = "car_scan";
                }
        } else if (id == R.id.rl_choose_search) {
                intent = new Intent(this, AddFragmentTabActivity.class);
                intent.putExtra("ext_add_device_type", 8);
                startActivity(intent);
                if (mReportBean != null) {
                    mReportBean.title = "car_search";
                }
        } else if (id == R.id.back_toolbar) {
                finish();
        }
        // Runs for all three ids, including back, where the bean is stored again with its title
        // unchanged.
        if (mReportBean != null) {
            DeviceAddReport.getInstance().setReportBean(mReportBean);
        }
    }
}
