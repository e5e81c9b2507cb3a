/*
 * Shows a finish screen whose next button opens the device list and whose back button just closes
 * this screen.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;

public class ShareFinishActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_finish_device);
        initView();
        hideActionBar();
    }

    private void onNextClick(View view) {
        ActivityHelper.gotoDeviceListPage(this);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void initView() {
        // Listeners are wired before hideActionBar runs in onCreate, and modifyToolBar receives a
        // null title.
        findViewById(R.id.next).setOnClickListener(this::onNextClick);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);
        modifyToolBar(null, false);
    }
}
