package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.brirolin.module.camera.hub.CameraHub;
import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.helper.TtsHelper;
import com.tg.app.view.AlertStandardVoiceView;
import com.tg.data.bean.DeviceSettingsInfo;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.AlarmToneCapBean;
import com.tg.data.http.entity.DeviceBellBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Custom pet sound, standard mode: typed words saved in the male voice become a sound in the pet sound list. */
@RunWith(RobolectricTestRunner.class)
public class CustomPetSoundJobTest {

    @Test
    public void typedWordsAreSavedAsAPetSound() {
        PetSoundModuleHelper.initPetVoiceData("9999", RuntimeEnvironment.getApplication(), "feeder-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPetSoundActivity.class)
                .putExtra("ext_sound_list_from", "ext_sound_list_from_lamp");
        CustomPetSoundActivity page = Robolectric.buildActivity(CustomPetSoundActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_1).performClick();
        ((EditText) page.findViewById(R.id.et_text)).setText("Dinner");
        page.findViewById(R.id.check_box_male_voice).performClick();
        page.findViewById(R.id.login).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        SoundHelper sounds = PetSoundModuleHelper.getSoundHelper();
        DeviceBellBean saved = null;
        for (DeviceBellBean bell : sounds.getAllList()) if ("Dinner".equals(bell.getDescription())) saved = bell;
        assertNotNull(saved);
        assertTrue(new File(sounds.getFilePath(saved.getName())).length() > 0);
        assertTrue(page.isFinishing());
        assertEquals(CustomPetSoundActivity.RESULT_SUCCESS, shadowOf(page).getResultCode());
    }

    /** The page asks the feeder for its sound abilities when they are missing, and lets go of its camera when left. */
    @Test
    public void pageLetsGoOfTheCameraWhenLeft() {
        PetSoundModuleHelper.initPetVoiceData("9999", RuntimeEnvironment.getApplication(), "feeder-2");
        PetSoundModuleHelper.getSoundHelper().setAlarmToneCapBean(new AlarmToneCapBean());
        Camera camera = new Cs2Camera("feeder-2");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "feeder-2";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPetSoundActivity.class)
                .putExtra("ext_sound_list_from", "ext_sound_list_from_lamp")
                .putExtra("settings_ext_device_info", settings);
        try {
            ActivityController<CustomPetSoundActivity> page = Robolectric.buildActivity(CustomPetSoundActivity.class, intent).setup();
            assertTrue(camera.onICameraListenerList.contains(page.get()));

            page.pause().stop().destroy();

            assertFalse(camera.onICameraListenerList.contains(page.get()));
        } finally {
            PetSoundModuleHelper.getSoundHelper().setAlarmToneCapBean(null);
            CameraHub.getInstance().removeCamera(camera);
        }
    }

    @Test
    public void typedWordsAreNotSavedWhenTheVoiceEngineGivesNoSynthesizer() {
        PetSoundModuleHelper.initPetVoiceData("9999", RuntimeEnvironment.getApplication(), "feeder-1");
        TtsHelper tts = new TtsHelper() {
            @Override
            public void buildTts(Context context) {
                // The engine could not create a synthesizer, so the field stays null.
            }
        };
        tts.setFrom("ext_sound_list_from_lamp");

        assertFalse(tts.save(RuntimeEnvironment.getApplication(), "Dinner", TtsHelper.NAME_MALE, null));
    }

    @Test
    public void aRecordingSavedInTimeIsNotReportedAsTimedOut() {
        PetSoundModuleHelper.initPetVoiceData("9999", RuntimeEnvironment.getApplication(), "feeder-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomPetSoundActivity.class)
                .putExtra("ext_sound_list_from", "ext_sound_list_from_lamp");
        CustomPetSoundActivity page = Robolectric.buildActivity(CustomPetSoundActivity.class, intent).setup().get();
        page.findViewById(R.id.tv_1).performClick();
        ((EditText) page.findViewById(R.id.et_text)).setText("Dinner");
        List<String> heard = new ArrayList<>();
        page.standardVoiceView.saveRecord(page, true, new AlertStandardVoiceView.OnTTSFinishListener() {
            @Override public void onFinish() { heard.add("finish"); }
            @Override public void onTimeOut() { heard.add("timeout"); }
        });
        ShadowLooper.idleMainLooper(25, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(List.of("finish"), heard);
    }
}
