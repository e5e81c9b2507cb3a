/*
 * Shows a confirmation that a share email was sent, with the text from the SHARE_TEXT extra
 * inserted into a localized message. onCreate reads the extra before initView, which wires the
 * next button to the device list and the toolbar back button to finish. updateMessage runs from
 * initView and again on every onResume.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;
import com.tg.appcommon.android.ResourcesUtil;

public class ShareEmailResultActivity extends BaseActivity {
    public static final String SHARE_TEXT = "share_owner_info";

    public TextView infoView;
    public String shareOwnerInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share_email_result);
        // Read before initView so the first updateMessage already has it.
        shareOwnerInfo = getIntent().getStringExtra(SHARE_TEXT);
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMessage();
    }

    @Override
    public void initView() {
        // The message is shown in the view with id app_icon.
        infoView = findViewById(R.id.app_icon);
        updateMessage();
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityHelper.gotoDeviceListPage(ShareEmailResultActivity.this);
            }
        });
        modifyToolBar(ResourcesUtil.getString(com.welveto.custom.R.string.device_function_share), true);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    public final void updateMessage() {
        String finalMessage = String.format(getString(com.welveto.custom.R.string.txt_sent_mail_success), shareOwnerInfo);
        // Guards calls made before initView has looked up the view.
        if (infoView != null) {
            infoView.setText(finalMessage);
        }
    }
}
