package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.R;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    /** The restart screen, opened for a camera and left: the shared camera no longer holds it. */
    @Test
    public void restartScreenLetsGoOfTheCameraWhenLeft() {
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-r";
        Camera camera = new Cs2Camera("cam-r");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RebootActivity.class)
                .putExtra("ext_device_info", device)
                .putExtra("camera_ext_uuid", "cam-r");
        try {
            ActivityController<RebootActivity> screen = Robolectric.buildActivity(RebootActivity.class, intent).setup();
            assertTrue(camera.onICameraListenerList.contains(screen.get()));

            screen.pause().stop().destroy();

            assertFalse(camera.onICameraListenerList.contains(screen.get()));
        } finally {
            CameraHub.getInstance().removeCamera(camera);
        }
    }
}
