/*
 * Confirmation page shown after a lock bell password is set; it reads the device and bind info
 * from its intent and offers back and a forget-password link. The link picks between
 * UserVerifyActivity and MyELoginActivityPreLoginActivity based on GYHelper, passes the device
 * along, and closes this page either way.
 */
package com.tg.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.StatusBarUtil;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TGLog;
import com.tg.appcommon.android.TGResources;
import com.tg.data.bean.DeviceItem;
import com.tg.login.R;
import com.tg.login.helper.GYHelper;

public class LockBellSetPasswordSuccessActivity extends BaseActivity {
    public static final String TAG = "LockBellSetPasswordSuccessActivity";
    public DeviceItem deviceItem;
    /**
     * Normalized to an empty string in onCreate when the extra is missing.
     */
    public String startBindInfo = "";
    public static final int DEFAULT_PASSWORD_LENGTH = 8;
    public static final int NEW_PASSWORD_LENGTH = 6;
    public int passwordLength = DEFAULT_PASSWORD_LENGTH;

    @Override
    public void initView() {
        setClickBack(this::onBackClicked);
        findViewById(R.id.tv_forget).setOnClickListener(this::onForgetClicked);
    }

    private void onForgetClicked(View v) {
        // The value is logged under the label gyPhone.
        String pwd = GYHelper.getGyUID();
        TGLog.i("GYHelper", "gyPhone = " + pwd);
        // Falls back to UserVerifyActivity when GYHelper returns no id or effectiveGy is false;
        // only a non-empty id with effectiveGy true uses the other launcher.
        if (StringUtils.isEmpty(pwd) || !GYHelper.effectiveGy()) {
            Intent intent = new Intent();
            intent.setClass(LockBellSetPasswordSuccessActivity.this, UserVerifyActivity.class);
            intent.putExtra("ext_device_info", deviceItem);
            intent.putExtra("start_type", "lock_bell_forget_password");
            startActivity(intent);
        } else {
            MyELoginActivityPreLoginActivity.launch(LockBellSetPasswordSuccessActivity.this,
                    "lock_bell_forget_password", deviceItem);
        }
        // Finishes in both branches, so going back from the next screen does not return here.
        finish();
    }


    private void onBackClicked(View v) {
        closePage();
    }

    private void closePage() {
        finish();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as Android requires window features to be requested before
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(TGResources.redirectLayout(this, R.layout.activity_loclbell_setpwd_success ,LoginActivity.class.getSimpleName()));
        Intent intent = getIntent();
        hideActionBar();
        StatusBarUtil.setStatusBarTransparent(this);
        startBindInfo = intent.getStringExtra("start_bind_info");
        if (startBindInfo == null) {
            startBindInfo = "";
        }
        deviceItem = getIntent().getParcelableExtra("ext_device_info");
        initView();
    }
}
