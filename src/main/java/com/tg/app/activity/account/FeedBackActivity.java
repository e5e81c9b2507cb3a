package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;

import com.base.BaseActivity;
import com.tg.app.activity.CloudServiceActivity;

/**
 * 意见反馈：the feedback form is the service's web page ("#/pages/help/feedback", the same one
 * the device list opens after a bad rating), shown in the app's web page host. This screen only
 * forwards there, so the help pages keep one entry to it, and closes itself.
 */
public class FeedBackActivity extends BaseActivity {
    private static final String FEEDBACK_PAGE = "#/pages/help/feedback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CloudServiceActivity.class);
        intent.putExtra("key_weburl", FEEDBACK_PAGE);
        intent.putExtra(CloudServiceActivity.EXT_CLOUD_SERVICE_TYPE, 0);
        startActivity(intent);
        finish();
    }

    @Override
    public void initView() {
    }
}
