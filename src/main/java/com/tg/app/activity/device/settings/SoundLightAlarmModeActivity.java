/*
 * Edits a sound-and-light alarm's mode (sound, light, or both) and its voice, then returns both to
 * the caller. The starting mode, voice index and voice label come from the intent. The voice row
 * opens SoundLightAlarmVoiceActivity for a result, and its reply updates the voice fields. Mode
 * rows set alarmMode to 0, 1 or 2, and updateModeView redraws the three checks and the voice
 * label. Submit and back both end in finishWithResult.
 */
package com.tg.app.activity.device.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welveto.custom.R;
import com.zaldefen.view.SettingItemTextView;
import com.zaldefen.view.SettingItemView;
import com.tg.app.activity.base.DeviceSettingsBaseActivity;

public class SoundLightAlarmModeActivity extends DeviceSettingsBaseActivity {

    /**
     * Identifies the voice picker's reply in onActivityResult.
     */
    public static final int VOICE_REQUEST_CODE = 2001;

    public int alarmMode;
    public int voiceIndex;
    public String voiceLabel;
    public SettingItemView soundOption;
    public SettingItemView lightOption;
    public SettingItemView soundLightOption;
    public SettingItemTextView voiceItem;

    @Override
    public boolean shouldSetStatusBarColor() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(1);
        hideActionBar();
        setContentView(com.tg.app.R.layout.activity_sound_light_alarm_mode);
        // initData must come before initView, because initView ends with updateModeView, which
        // reads alarmMode and voiceLabel.
        initData();
        initView();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void initView() {
        backClickEvent();
        modifyToolBar(R.string.sound_light_alarm_mode);
        soundOption = findViewById(com.tg.app.R.id.item_alarm_mode_sound);
        lightOption = findViewById(com.tg.app.R.id.item_alarm_mode_light);
        soundLightOption = findViewById(com.tg.app.R.id.item_alarm_mode_sound_light);
        voiceItem = findViewById(com.tg.app.R.id.rl_sound_light_alarm_voice);
        soundOption.setOnClickListener(this::onSoundModeClick);
        lightOption.setOnClickListener(this::onLightModeClick);
        soundLightOption.setOnClickListener(this::onSoundLightModeClick);
        voiceItem.setOnClickListener(this::onVoiceClick);
        findViewById(com.tg.app.R.id.btn_submit_sound_light_alarm_mode).setOnClickListener(this::onSubmitClick);
        updateModeView();
    }

    private void initData() {
        Intent intent = getIntent();
        alarmMode = intent.getIntExtra("ext_sound_light_alarm_mode_index", 0);
        voiceIndex = intent.getIntExtra("ext_sound_light_alarm_voice_index", 0);
        voiceLabel = intent.getStringExtra("ext_sound_light_alarm_voice_label");
        // A missing label falls back to the default sound text, so the voice row never shows null.
        if (voiceLabel == null) {
            voiceLabel = getString(R.string.alarm_sound_default);
        }
    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK replies that carry data are applied. A missing index keeps the current one and a
        // null label keeps the current label.
        if (requestCode == VOICE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            voiceIndex = data.getIntExtra("ext_sound_light_alarm_voice_index", voiceIndex);
            String newVoiceLabel = data.getStringExtra("ext_sound_light_alarm_voice_label");
            if (newVoiceLabel != null) {
                voiceLabel = newVoiceLabel;
            }
            updateModeView();
        }
    }

    private void onSoundModeClick(View view) {
        alarmMode = 0;
        updateModeView();
    }

    private void onLightModeClick(View view) {
        alarmMode = 1;
        updateModeView();
    }

    private void onSoundLightModeClick(View view) {
        alarmMode = 2;
        updateModeView();
    }

    private void onVoiceClick(View view) {
        Intent intent = new Intent(this, SoundLightAlarmVoiceActivity.class);
        intent.putExtra("ext_sound_light_alarm_voice_index", voiceIndex);
        intent.putExtra("ext_sound_light_alarm_voice_label", voiceLabel);
        startActivityForResult(intent, VOICE_REQUEST_CODE);
    }

    private void onSubmitClick(View view) {
        finishWithResult();
    }

    /**
     * Any mode other than 1 or 2 gets the sound-only label. For example, 0 and 5 both return
     * sound_light_alarm_mode_sound_only.
     */
    public final int getModeLabelId(int mode) {
        switch (mode) {
            case 1:
                return R.string.sound_light_alarm_mode_light_only;
            case 2:
                return R.string.sound_light_alarm_mode_sound_light;
            default:
                return R.string.sound_light_alarm_mode_sound_only;
        }
    }

    /**
     * Modes 0 to 2 check exactly one row; any other value leaves all three unchecked.
     */
    public final void updateModeView() {
        soundOption.setCheck(alarmMode == 0);
        lightOption.setCheck(alarmMode == 1);
        soundLightOption.setCheck(alarmMode == 2);
        voiceItem.setContent(voiceLabel);
    }

    /**
     * Submit and back both return RESULT_OK with the current choices, so the caller receives the
     * state either way.
     */
    public final void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("ext_sound_light_alarm_mode_index", alarmMode);
        data.putExtra("ext_sound_light_alarm_mode_label", getString(getModeLabelId(alarmMode)));
        data.putExtra("ext_sound_light_alarm_voice_index", voiceIndex);
        data.putExtra("ext_sound_light_alarm_voice_label", voiceLabel);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

}
