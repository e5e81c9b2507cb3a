package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.welveto.custom.R;
import com.base.BaseActivity;
import com.brirolin.core.sharing.DeviceSharing;
import com.tg.app.activity.device.add.ShareEmailResultActivity;

/**
 * Shares the device under "ext_device_id" with the account (email or phone) that the user types.
 * A successful share opens the sent-invitation screen for that account; a failure shows the
 * server's message and keeps the screen open.
 */
public class ShareActivity extends BaseActivity {

    private long deviceId;
    private EditText accountEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_share);
        hideActionBar();
        deviceId = getIntent().getLongExtra("ext_device_id", 0);
        initView();
    }

    @Override
    public void initView() {
        modifyToolBar(R.string.device_function_share);
        accountEdit = findViewById(com.tg.app.R.id.et_share_account);
        findViewById(com.tg.app.R.id.btn_share_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void share() {
        final String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.please_input_account);
            return;
        }
        showLoading();
        DeviceSharing.toBuiltinUser(account, String.valueOf(deviceId), ret -> {
            hideLoading();
            if (ret.getSuccess()) {
                Intent intent = new Intent(ShareActivity.this, ShareEmailResultActivity.class);
                intent.putExtra(ShareEmailResultActivity.SHARE_TEXT, account);
                startActivity(intent);
                finish();
            } else {
                showToast(ret.getMessage());
            }
        });
    }
}
