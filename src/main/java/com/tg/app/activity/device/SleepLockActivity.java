package com.tg.app.activity.device;

import android.os.Bundle;

import com.base.BaseActivity;
import com.tg.app.R;

/**
 * 休眠锁屏：covers the live view after a while without a touch, so a forgotten stream stops using
 * data and battery. Tapping the screen (or back) returns to the live view, which starts again.
 */
public class SleepLockActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_lock);
        hideActionBar();
        initView();
    }

    @Override
    public void initView() {
        findViewById(R.id.sleep_lock_root).setOnClickListener(v -> wakeUp());
    }

    private void wakeUp() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        wakeUp();
    }
}
