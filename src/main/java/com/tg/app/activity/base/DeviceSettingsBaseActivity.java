/*
 * Gives device-settings screens a 15-second timeout around a settings send. startSendui arms the
 * timer and completeSend cancels it; if it fires first, a failure toast is shown and onSetupFailed
 * runs. The hardware back key and the toolbar back button both cancel the timer and then ask
 * onBackClick whether to leave. Updated settings are sent out as a local broadcast. The
 * sound-light screens listed by class name get the window-inset toolbar offset.
 */
package com.tg.app.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.activity.device.settings.SoundLightAlarmActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmDurationActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmModeActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmPlanActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmPlanTaskDetailsActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmPlanTasksActivity;
import com.tg.app.activity.device.settings.SoundLightAlarmVoiceActivity;
import com.tg.app.activity.device.settings.SoundLightDetectionSettingsActivity;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class DeviceSettingsBaseActivity extends BaseActivity {
    /**
     * Matches on exact class names, so a subclass of one of these screens is not included.
     */
    public static final Set<String> SOUND_LIGHT_ACTIVITY_NAMES = new HashSet<>(Arrays.asList(
            SoundLightAlarmActivity.class.getName(),
            SoundLightDetectionSettingsActivity.class.getName(),
            SoundLightAlarmVoiceActivity.class.getName(),
            SoundLightAlarmDurationActivity.class.getName(),
            SoundLightAlarmPlanTasksActivity.class.getName(),
            SoundLightAlarmPlanTaskDetailsActivity.class.getName(),
            SoundLightAlarmPlanActivity.class.getName(),
            SoundLightAlarmModeActivity.class.getName()
    ));

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, and
     * timeRunnable runs there.
     */
    public Handler mHandler = new Handler();
    public Boolean mIsSetSuccess = false;
    /**
     * Checks the flag when it fires, so it stays quiet if success was already recorded.
     */
    public Runnable timeRunnable = () -> {
        if (!mIsSetSuccess) {
            onTimeFinish();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Removes any pending timer first, so calling this again restarts a single 15,000 ms countdown
     * rather than stacking several.
     */
    public void startSendui(){
        mHandler.removeCallbacks(timeRunnable);
        mIsSetSuccess = false;
        mHandler.postDelayed(timeRunnable,15*1000);
    }

    public void backClickEvent(){
        if (findViewById(R.id.back_toolbar) != null) {
            findViewById(R.id.back_toolbar).setOnClickListener(v -> onBackToolbarClick(v));
        }
    }

    /**
     * Marks success before cancelling, so a timer already running sees the flag and does nothing.
     */
    public void completeSend(){
        mIsSetSuccess = true;
        mHandler.removeCallbacks(timeRunnable);
    }

    public void onSetupFailed(){}
    public void onTimeFinish() {
        showToast(com.welveto.custom.R.string.setting_fail);
        onSetupFailed();
    }

    /**
     * The null token removes every pending callback and message, so the timeout cannot fire after
     * the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void sendUpdateSettingBroadcast(DeviceSettingsInfo settingsInfo) {
        sendUpdateSettingBroadcast(settingsInfo, null);
    }

    /**
     * The device item extra is added only when item is non-null, so receivers of this action must
     * handle it being absent.
     */
    public void sendUpdateSettingBroadcast(DeviceSettingsInfo settingsInfo, DeviceItem item) {
        Intent intent = new Intent();
        intent.setAction("Intent_action_device_settings");
        intent.putExtra("settings_ext_device_info", settingsInfo);
        if(item != null) {
            intent.putExtra("ext_device_info", item);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The timer is cancelled even when onBackClick returns false and the screen stays open.
     */
    @Override
    public void onBackPressed() {
        mHandler.removeCallbacks(timeRunnable);
       if(onBackClick()) {
           super.onBackPressed();
       }
    }

    /**
     * Same check as the back key, but it closes the screen with finish() instead of the default
     * back handling.
     */
    public final void onBackToolbarClick(View v) {
        mHandler.removeCallbacks(timeRunnable);
        if (onBackClick()) {
            finish();
        }
    }

    /**
     * Hook deciding whether back may leave the screen; by default it always allows it.
     */
    public boolean onBackClick() {
        return true;
    }

    @Override
    public boolean shouldUseWindowInsetsForToolbarOffset() {
        return SOUND_LIGHT_ACTIVITY_NAMES.contains(getClass().getName());
    }
}
