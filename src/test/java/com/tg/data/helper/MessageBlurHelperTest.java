package com.tg.data.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tg.data.http.entity.MessageDataBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list blurring for devices without a service: a row is blurred when its display position
 * passes the device's free message count (MessageAdapter.shouldBlur).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageBlurHelperTest {

    private static MessageDataBean.ItemsBean item(String uuid, String tag) {
        MessageDataBean.ItemsBean bean = new MessageDataBean.ItemsBean();
        bean.setUuid(uuid);
        bean.setTag(tag);
        return bean;
    }

    @Test
    public void displayPositionSkipsOtherDevicesSummariesAndRepeatedCalls() {
        List<MessageDataBean.ItemsBean> items = new ArrayList<>();
        items.add(item("cam1", "motion"));
        items.add(item("cam2", "motion"));
        items.add(item("cam1", "ai_summary"));
        items.add(item("cam1", "doorbell"));
        items.add(item("CAM1", "missed"));
        items.add(item("cam1", "person"));
        int freeCount = 3;

        assertEquals(1, MessageBlurHelper.getDisplayPosition(items, 0, freeCount, "cam1"));
        assertEquals(2, MessageBlurHelper.getDisplayPosition(items, 3, freeCount, "cam1"));
        // Only the first call entry counts; later ones land past the free count.
        assertEquals(freeCount + 1, MessageBlurHelper.getDisplayPosition(items, 4, freeCount, "cam1"));
        assertEquals(3, MessageBlurHelper.getDisplayPosition(items, 5, freeCount, "cam1"));
        // Across all devices the other camera's message counts too.
        assertEquals(4, MessageBlurHelper.getDisplayPosition(items, 5, freeCount));
    }
}
