/*
 * Shows a reset-by-sound instruction screen where Next stays disabled until the confirmation
 * checkbox is ticked, and then opens the bind flow for the Wi-Fi UUID from the launching intent.
 * The activity is itself both the checkbox and the click listener, so one onClick serves every
 * view registered to it. The toolbar back button simply finishes the screen.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.helper.ActivityHelper;

public class ResetDeviceSoundActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public String wifiUuid;
    public Button nextButton;

    @Override
    public void initView() {
        nextButton = findViewById(R.id.next);
        ActivityHelper.setLoginStyleButtonEnable(nextButton, false);

        // The activity is the listener, so onClick must tell views apart by ID.
        nextButton.setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_message_filter_device_all)).setOnCheckedChangeListener(this);
        modifyToolBar(null, false);
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ActivityHelper.setLoginStyleButtonEnable(nextButton, isChecked);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.next) {
            // Unlike the other reset screens, this one does not finish itself after starting
            // binding.
            ActivityHelper.goToBindActivity(this, wifiUuid, "device_from_histroy");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reset_device_sound);
        hideActionBar();
        // wifiUuid stays null when no extra is sent, and that null is passed on to binding.
        if (getIntent() != null) {
            wifiUuid = getIntent().getStringExtra("wifi_uuid");
        }
        initView();
    }
}
