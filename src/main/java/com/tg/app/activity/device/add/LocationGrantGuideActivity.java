/*
 * Keeps the user on a guide page until location permission is granted, then finishes with
 * RESULT_OK; the back key finishes with RESULT_CANCELED. Each onResume checks fine location and,
 * if it is missing, requests fine and coarse location through PermissionUtil. After a rejection, a
 * new request is skipped for 1000 ms, so a resume right after the permission prompt does not ask
 * again at once. The settings button opens the permission settings, and returning from them
 * triggers the onResume check again.
 */
package com.tg.app.activity.device.add;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.base.toolkit.PhoneUtils;
import com.tg.appcommon.android.LanguageUtils;
import com.tg.appcommon.android.PermissionUtil;
import com.tg.appcommon.android.TGLog;

/**
 * 授权定位指导页
 */
public class LocationGrantGuideActivity extends BaseActivity {
    /**
     * Request code used by launch; the caller compares it in onActivityResult to pick up this
     * page's result.
     */
    public static final int REQUEST_CODE = 9428;
    public static final String TAG = "LocationGrantGuideActivityTAG";
    /**
     * Minimum wait in milliseconds between a rejection and the next automatic request.
     */
    public static final int REJECT_COOLDOWN_MS = 1000;
    /**
     * Starts at 0, so the first request always passes the cooldown check.
     */
    public long lastRejectTime = 0L;

    /**
     * Despite the parameter name, the caller is an Activity, and the result comes back to it.
     */
    public static void launch(Activity fragment) {
        Intent intent = new Intent(fragment, LocationGrantGuideActivity.class);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    private void onBackClicked(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    private void requestPermission() {
        // 刚被拒绝时不立即再次请求
        if (System.currentTimeMillis() - lastRejectTime > REJECT_COOLDOWN_MS) {
            // A grant calls onPermissionGranted and finishes the page; a rejection only stamps
            // lastRejectTime.
            new PermissionUtil(this).checkPermissionFirst(
                    this::onPermissionGranted,
                    this::onPermissionRejected,
                    true,
                    null,
                    null,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"});
        } else {
            TGLog.i(TAG, "requestPermission: skip because just do it");
        }
    }

    @Override
    public void initView() {
        RelativeLayout toolbar = findViewById(com.tg.app.R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(com.tg.app.R.id.device_name);
        titleTextView.setText(R.string.please_enable_location_permission);
        modifyToolBar();
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this::onBackClicked);
        // After the user returns from the settings screen, onResume runs the permission check
        // again.
        findViewById(com.tg.app.R.id.btn_go_to_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PermissionUtil(LocationGrantGuideActivity.this).openPermission();
            }
        });

        TextView tips = findViewById(com.tg.app.R.id.guide_tv);
        // A simplified-Chinese locale gets device-maker-specific wording chosen through the
        // PhoneUtils checks; every other locale gets the generic tip.
        if (LanguageUtils.isSimChinese(this)) {
            if (PhoneUtils.isMi()) {
                tips.setText(R.string.text_enable_location_permission_detail_tips_xiaomi);
            } else if (PhoneUtils.isHW()) {
                tips.setText(R.string.text_enable_location_permission_detail_tips_huawei);
            } else if (PhoneUtils.isOppo()) {
                tips.setText(R.string.text_enable_location_permission_detail_tips_oppo);
            } else {
                tips.setText(R.string.enable_location_permission_detail_tips);
            }
        } else {
            tips.setText(R.string.enable_location_permission_detail_tips);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.fragment_location_grant_guide);
        hideActionBar();
        initView();
        TGLog.i(TAG, "onCreate");
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming KEYCODE_BACK here makes back cancel the page, while the empty onBackPressed
        // leaves no other back path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        TGLog.i(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        TGLog.i(TAG, "onResume");
        // Success is judged on fine location alone, even though the request asks for both fine and
        // coarse.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            requestPermission();
        }
    }

    public final void onPermissionRejected() {
        TGLog.i(TAG, "requestPermission: REJECT");
        // For example, a rejection at time t followed by a resume at t+400 ms skips the request,
        // while a resume at t+1500 ms asks again.
        lastRejectTime = System.currentTimeMillis();
    }

    public final void onPermissionGranted() {
        TGLog.i(TAG, "requestPermission: GET");
        setResult(Activity.RESULT_OK);
        finish();
    }
}
