/*
 * Shows a static help screen on how to open the camera, with a toolbar title and a back button
 * that closes it.
 */
package com.tg.app.activity.device.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;

import com.welveto.custom.R;
import com.base.BaseActivity;

public class VerticalCameraOpenGuideActivity extends BaseActivity {

    /**
     * Launches the guide from any context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VerticalCameraOpenGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate but before setContentView, which is when window features
        // still take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.tg.app.R.layout.activity_vertical_camera_open_guide);
        hideActionBar();
        initView();
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void initView() {
        modifyToolBar(getString(R.string.how_to_open_camera_tips));
        findViewById(com.tg.app.R.id.back_toolbar).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        finish();
    }
}
