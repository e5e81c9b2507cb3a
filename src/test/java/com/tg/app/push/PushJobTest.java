package com.tg.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tg.app.activity.device.DeviceListActivity;
import com.tg.app.activity.device.message.MessagePlayActivity;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** Job 62: a tapped alarm notification opens its event, of a device the home knows, over the home screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushJobTest {

    @Test
    public void aTappedAlarmOpensItsEventOverTheHome() {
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

        // the last one started is on top: the event page, over the home
        Intent message = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagePlayActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(DeviceListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        MessageDataBean.ItemsBean event = message.getParcelableExtra("ext_event_message");
        assertNotNull(event);
        assertEquals("DEMOCAM0001", event.getUuid());
        assertEquals("k1", message.getStringExtra("ext_device_des_key"));
        assertEquals("Living room camera", ((DeviceItem) message.getParcelableExtra("ext_device_info")).name);
    }
}
