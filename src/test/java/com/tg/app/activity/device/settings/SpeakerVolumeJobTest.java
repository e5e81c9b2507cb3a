package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The speaker volume screen shows the stored volume in tens: 73 shows as 7. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerVolumeJobTest {

    @Test
    public void storedVolumeShowsInSteps() {
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-1";
        device.device_type = "camera";
        DeviceSettingsInfo info = new DeviceSettingsInfo();
        info.uuid = "cam-1";
        info.speakerVolume = 73;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpeakerVolumeActivity.class)
                .putExtra("ext_device_info", device)
                .putExtra("settings_ext_device_info", info);
        SpeakerVolumeActivity screen = Robolectric.buildActivity(SpeakerVolumeActivity.class, intent).setup().get();
        assertEquals("7", ((TextView) screen.findViewById(R.id.tv_speaker_volume)).getText().toString());
    }
}
