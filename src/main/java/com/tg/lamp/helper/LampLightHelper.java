package com.tg.lamp.helper;

import android.content.Context;

import com.tg.appcommon.android.ResourcesUtil;
import com.tg.data.http.entity.DeviceBellBean;
import com.tg.lamp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares a yard lamp's alarm sounds: the lamp's built-in alarm sound and the sounds the user
 * recorded for it.
 */
public final class LampLightHelper {
    private LampLightHelper() {
    }

    /**
     * Scans the lamp's recorded sounds and lists the built-in alarm sound first, under defaultId,
     * selected until the user picks another.
     */
    public static void initLampSoundData(Context context, String uuid, String defaultId) {
        LampAlertSoundHelper helper = LampAlertSoundHelper.getInstance();
        helper.findVoiceFile(context, uuid != null ? uuid : "");
        List<DeviceBellBean> builtIn = new ArrayList<>();
        builtIn.add(new DeviceBellBean(defaultId, ResourcesUtil.getString(R.string.alarm_sound_default)));
        helper.setCloudList(builtIn);
        if (helper.getSelectAlarmTone() == null) {
            helper.setSelectAlarmTone(defaultId);
        }
    }
}
