package com.brirolin.flutter.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Live snapshots for the AI chat: which camera routes a device's metadata gives, how the time budget is
 * shared between them, and the empty answer for a request without a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveSnapshotJobTest {

    @Test
    public void composedDevicesShareOneChannelAndTwoLensDevicesGetTheirOwn() {
        SnapshotChannelPlan shared = SnapshotChannelPlan.Companion.fromDeviceMetadata(null, "v2;3-composed");
        assertEquals(SnapshotChannelMode.SHARED, shared.getMode());
        assertEquals(3, shared.getRoutes().size());
        assertNull(shared.getRoutes().get(2).getTransportChannel());

        SnapshotChannelPlan dedicated = SnapshotChannelPlan.Companion.from(SnapshotChannelMode.DEDICATED, 2);
        assertEquals(Integer.valueOf(2), dedicated.getRoutes().get(0).getTransportChannel());
        assertEquals(Integer.valueOf(6), dedicated.getRoutes().get(1).getTransportChannel());
        assertEquals(SnapshotChannelMode.SINGLE, SnapshotChannelPlan.Companion.fromDeviceMetadata(null, null).getMode());

        // Each route gets an even share of what is left of the one deadline.
        assertEquals(6_666L, shared.allocateAttemptTimeoutMs(20_000L, 3));
        assertEquals(1L, shared.allocateAttemptTimeoutMs(2L, 3));
    }

    @Test
    public void aRequestWithoutADeviceAnswersEmptyBytes() {
        List<byte[]> answers = new ArrayList<>();
        FeatureFlutterNativeHelper.INSTANCE.getOnlineDeviceSnapshotJpegBytes("  ", "m", null, bytes -> {
            answers.add(bytes);
            return kotlin.Unit.INSTANCE;
        });
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);
    }
}
