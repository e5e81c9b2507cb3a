package com.tg.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tg.app.activity.device.DeviceListActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

/** A tapped alarm notification, of a device the home knows, hands its event to the home screen, which opens it; a dismissed one opens nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobTest {

    @Test
    public void aTappedAlarmGoesToTheHomeWithItsEvent() {
        Application app = RuntimeEnvironment.getApplication();
        TGApplicationBase.init(app);
        DeviceItem camera = new DeviceItem();
        camera.id = 2001;
        camera.uuid = "DEMOCAM0001";
        camera.name = "Living room camera";
        ArrayList<DeviceItem> devices = new ArrayList<>();
        devices.add(camera);
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);

        Intent tap = new Intent("com.brirolin.push.action.NOTIFICATION_OPENED");
        tap.putExtra("title", "Motion");
        tap.putExtra("extra", "{\"uuid\":\"DEMOCAM0001\",\"device_id\":2001,\"tag\":\"motion\",\"message_type\":\"motion\","
                + "\"start_ts\":1765000000,\"des_key\":\"k1\"}");
        new BrirolinMessageReceiver().onReceive(app, tap);

        // the home screen takes the tap (its action_PUSH filter) with the event in its extras
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals("com.brirolin.push.action_PUSH", home.getAction());
        assertEquals(DeviceListActivity.class.getName(),
                app.getPackageManager().resolveActivity(home, 0).activityInfo.name);
        assertEquals("DEMOCAM0001", home.getStringExtra("uuid"));
        assertEquals("motion", home.getStringExtra("message_type"));
        assertEquals("k1", home.getStringExtra("des_key"));
    }

    @Test
    public void aDismissedNotificationOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        TGApplicationBase.init(app);
        DeviceItem camera = new DeviceItem();
        camera.id = 2001;
        camera.uuid = "DEMOCAM0001";
        ArrayList<DeviceItem> devices = new ArrayList<>();
        devices.add(camera);
        TGApplicationBase.getInstance().putOrReplaceGlobalObjectT("ext_event_devices", devices);
        Intent removed = new Intent("com.brirolin.push.action.NOTIFICATION_REMOVED");
        removed.putExtra("title", "Motion");
        removed.putExtra("extra", "{\"uuid\":\"DEMOCAM0001\",\"device_id\":2001,\"tag\":\"motion\",\"message_type\":\"motion\","
                + "\"start_ts\":1765000000,\"des_key\":\"k1\"}");
        new BrirolinMessageReceiver().onReceive(app, removed);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
