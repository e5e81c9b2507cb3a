/*
 * Shows the account settings menu. Rows open the account, toolbox and permission settings screens,
 * and a switch turns an AI audio decoder on or off. The switch starts from the stored preference
 * and defaults to off. Each click writes the new state both to preferences and to the shared
 * decoder config, so the two stay in step.
 */
package com.tg.app.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.tg.app.R;
import com.tg.appcommon.android.ResourcesUtil;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.media.MediaDecoderConfig;

public class AccountSettingsActivity extends BaseActivity {

    private void onBackClick(View v) {
        finish();
    }

    private void openAccount(View v) {
        startActivity(new Intent(getBaseContext(), AccountAndSafeActivity.class));
    }

    private void openToolBox(View v) {
        startActivity(new Intent(getBaseContext(), ToolBoxActivity.class));
    }

    @Override
    public void initView() {
        findViewById(R.id.account_user).setOnClickListener(v -> openAccount(v));
        findViewById(R.id.account_toolbox).setOnClickListener(v -> openToolBox(v));
        findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackClick(v));

        boolean aiSound = PreferenceUtil.getBoolean(TGApplicationBase.getApplicationContext(), "SETTINGS_ai_sound", false);
        Switch swAiSound = (Switch) findViewById(R.id.sw_settings_ai_sound);
        // setChecked here starts no write, because only the click listener below saves the value.
        swAiSound.setChecked(aiSound);
        // A click listener, not a change listener: the switch has already toggled when the click
        // reaches it, so isChecked returns the new state.
        swAiSound.setOnClickListener(v -> {
            PreferenceUtil.setBoolean(TGApplicationBase.getApplicationContext(), "SETTINGS_ai_sound", swAiSound.isChecked());
            MediaDecoderConfig.getInstance().setUseAudioAIDecoder(swAiSound.isChecked());
        });

        findViewById(R.id.rl_permissions_settings).setOnClickListener(v -> openPermissionSettings(v));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_account_settings);
        hideActionBar();
        initView();
    }

    public final void openPermissionSettings(View v) {
        Intent intent = new Intent(getBaseContext(), PermissionSettingsActivity.class);
        // Passes the localised title under the item-title extra for the target screen to display.
        intent.putExtra("device_setting_item_title", ResourcesUtil.getString(com.welveto.custom.R.string.permissions_settings));
        startActivity(intent);
    }

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }
}
