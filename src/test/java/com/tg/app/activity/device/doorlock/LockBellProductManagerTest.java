package com.tg.app.activity.device.doorlock;

import static org.junit.Assert.assertEquals;

import com.brirolin.core.backend.service.api.CoreApiUrl;
import com.brirolin.core.backend.service.api.CoreBackendService;
import com.brirolin.feature.video.call.chat.VideoChatActivity;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.tg.data.bean.DeviceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lock-bell start step the app runs after the user agrees to the terms: from then on a lock
 * bell's call opens the lock-bell call screen, and other devices' calls the shared one.
 */
@RunWith(RobolectricTestRunner.class)
public class LockBellProductManagerTest {

    private static DeviceItem device(String type) {
        DeviceItem item = new DeviceItem();
        item.uuid = type + "-1";
        item.device_type = type;
        return item;
    }

    @Test
    public void lockBellCallsOpenTheLockBellCallScreen() {
        String oldHost = CoreApiUrl.TG_HOST;
        // The hub question goes to this machine and is only logged when it fails.
        CoreApiUrl.TG_HOST = "http://localhost:9/";
        CoreBackendService.reset();
        try {
            LockBellProductManager.INSTANCE.init();
        } finally {
            CoreApiUrl.TG_HOST = oldHost;
            CoreBackendService.reset();
        }
        VideoChatRequestDistribution distribution = VideoChatRequestDistribution.INSTANCE;
        assertEquals(LockBellVideoChatActivity.class, distribution.resolveVideoChatDestination(device("lockbell")));
        assertEquals(VideoChatActivity.class, distribution.resolveVideoChatDestination(device("doorbell")));
    }
}
