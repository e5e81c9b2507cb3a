package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ixdevex.icam.feat.device_feed.control.PetSoundModuleHelper;
import com.tg.app.R;
import com.tg.app.helper.TtsHelper;
import com.tg.app.view.AlertStandardVoiceView;
import com.tg.data.helper.SoundHelper;
import com.tg.data.http.entity.DeviceBellBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
