package com.tg.app.activity.device.settings;

import android.content.Intent;

import com.tg.app.LampModuleHelper;
import com.tg.app.R;
import com.tg.app.view.AlertPersonalSoundItemView;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;

/**
 * 类描述：自定义闹钟声 — records a personal alarm tone (up to 10 s) or builds one from the standard
 * voices, for the device's alarm (sound-light alarm, lamp). It is the pet screen with the alarm
 * sound set chosen by "ext_sound_list_from" (lamp or general), the alarm's personal sound panel,
 * and RESULT_OK as its answer, on which the alarm sound list reloads.
 */
public class CustomAlertSoundActivity extends CustomPetSoundActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_custom_alert_sound;
    }

    @Override
    protected SoundHelper getSoundHelper(Intent intent) {
        SoundHelper helper = LampModuleHelper.getSoundHelper(listFrom);
        // The list page hands its capability bean to the shared helper before opening this page;
        // the bean in the intent covers a helper that lost it (e.g. after a process restart).
        if (helper.getAlarmToneCapBean() == null) {
            AlarmToneCapBean capBean = intent.getParcelableExtra("ext_alarm_tone_cap_bean");
            if (capBean != null) {
                helper.setAlarmToneCapBean(capBean);
            }
        }
        return helper;
    }

    @Override
    protected void initPersonalSoundView() {
        ((AlertPersonalSoundItemView) personalSoundView).setFrom(listFrom);
    }

    @Override
    protected int getSaveResultCode() {
        return RESULT_OK;
    }
}
