package com.tg.app.activity.device.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brirolin.module.camera.hub.CameraHub;
import com.tg.app.camera.Camera;
import com.tg.app.camera.Cs2Camera;
import com.tg.app.camera.IOCtrlMsg;
import com.tg.app.view.wheelview.WheelView;
import com.tg.appcommon.android.Packet;
import com.tg.data.bean.DeviceItem;
import com.tg.data.bean.DeviceSettingsInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Temperature alerts of a camera with a thermometer only: the picked low limit goes to the camera in thousandths. */
@RunWith(RobolectricTestRunner.class)
public class TemperatureHumidityJobTest {

    @After
    public void dropCamera() {
        CameraHub.getInstance().removeCamera("cam-t");
    }

    @Test
    public void aPickedLowTemperatureGoesToTheCamera() throws Exception {
        DeviceItem device = new DeviceItem();
        device.uuid = "cam-t";
        DeviceSettingsInfo settings = new DeviceSettingsInfo();
        settings.uuid = "cam-t";
        settings.supportTemper = true;
        Camera camera = new Cs2Camera("cam-t");
        camera.sessionID = 1;
        camera.connectionState = Camera.CONNECTION_STATE_CONNECTED;
        CameraHub.getInstance().addCamera(camera);

        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceSettingHelper.doJump(hub, 302, settings, device);
        TemperatureHumiditySettingsActivity page = Robolectric.buildActivity(TemperatureHumiditySettingsActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, page.findViewById(com.tg.app.R.id.settings_humidity).getVisibility());
        page.findViewById(com.tg.app.R.id.rb_lenses_near).performClick();
        // The camera's answer: limits -10..50, low alert on at 20, high alert on at 35 (thousandths).
        byte[] answer = new byte[28];
        int[] values = {0, -10000, 50000, 1, 1, 20000, 35000};
        for (int i = 0; i < values.length; i++) {
            System.arraycopy(Packet.intToByteArray_Little(values[i]), 0, answer, i * 4, 4);
        }
        page.receiveIOCtrlData(1127, answer);
        shadowOf(Looper.getMainLooper()).idle();
        View low = page.findViewById(com.tg.app.R.id.low_temperature);
        assertEquals("Low temperature alert", ((TextView) low.findViewById(com.tg.app.R.id.tv_content)).getText().toString());
        assertEquals("20°C", ((TextView) low.findViewById(com.tg.app.R.id.tv_temperature_humidity)).getText().toString());

        low.findViewById(com.tg.app.R.id.rl_temperature_humidity).performClick();
        // The finger moves the wheel up by one degree.
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(com.tg.app.R.id.dialog_guard);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        int step = (int) wheel.itemHeightOuter;
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, 10, 200 - step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 2000, MotionEvent.ACTION_UP, 10, 200 - step, 0));
        for (int i = 0; i < 50; i++) { // the wheel settles on its timer, then names the value
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowDialog.getLatestDialog().findViewById(com.tg.app.R.id.dialog_week_time_submit).performClick();

        IOCtrlMsg sent = camera.ioCtrlQueue.stream().filter(m -> m.ioType == 1124).findFirst().get();
        assertEquals(21000, Packet.byteArrayToInt_Little(sent.ioCtrlBuf, 20));
        assertEquals(35000, Packet.byteArrayToInt_Little(sent.ioCtrlBuf, 24));
        assertEquals("21°C", ((TextView) low.findViewById(com.tg.app.R.id.tv_temperature_humidity)).getText().toString());
    }
}
