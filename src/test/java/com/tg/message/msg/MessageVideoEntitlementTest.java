package com.tg.message.msg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.MessageDataBean;
import com.welveto.custom.base.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** A paid event gets the message video, but on a built-in prestore plan only inside its free window. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageVideoEntitlementTest {

    private static boolean videoFor(DeviceItem device, int isPay, long hoursAgo) {
        MessageDataBean.ItemsBean event = new MessageDataBean.ItemsBean();
        event.setTag("motion");
        event.setIsPay(isPay);
        event.setStart_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - hoursAgo * 3_600_000L)));
        MessageDataHolder holder = new MessageDataHolder(RuntimeEnvironment.getApplication());
        holder.initImpl(0, event, device);
        return holder.isPay();
    }

    @Test
    public void prestorePlanLimitsTheVideoToItsWindow() {
        DeviceItem device = new DeviceItem();
        device.server_data = new ServiceInfo();
        device.server_data.built_in = true;
        device.server_data.preview_days = 1;
        device.server_data.save_days = 1;
        device.server_data.save_seconds = 86_400;
        assertTrue(MessageDataHolder.hasPrestore(device));
        assertTrue(videoFor(device, 1, 2));
        assertFalse(videoFor(device, 1, 30));
        assertFalse(videoFor(device, 0, 2));

        // A bought plan (not built in) has no window.
        device.server_data.built_in = false;
        assertTrue(videoFor(device, 1, 30));
    }
}
