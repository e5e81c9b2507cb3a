package com.tg.data.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Alarm and detection settings show only what the device's capability "udf" block enables. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundLightAlarmCapabilityParserTest {

    @Test
    public void udfFlagsInAnyCaseAndSpelling() {
        String caps = "{\"UDF\":{\"isSupporSoundLightAlarm\":1,\"Support_Pet_Detect\":\" Yes \",\"support_human_detect\":\"0\"}}";
        assertTrue(SoundLightAlarmCapabilityParser.hasSoundLightAlarm(caps));
        assertTrue(SoundLightAlarmCapabilityParser.isSupportPetDetect(caps));
        assertFalse(SoundLightAlarmCapabilityParser.isSupportHumanDetect(caps));
        assertFalse(SoundLightAlarmCapabilityParser.isSupportSoundDetect(caps));
        assertFalse(SoundLightAlarmCapabilityParser.hasSoundLightAlarm("{\"udf\":\"on\"}"));
        assertFalse(SoundLightAlarmCapabilityParser.hasSoundLightAlarm("not json"));
    }
}
