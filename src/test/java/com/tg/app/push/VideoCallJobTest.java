package com.tg.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.brirolin.feature.video.call.chat.vm.VideoChatMediaSourceViewModel;
import com.brirolin.feature.video.call.dispatch.VideoChatRequestDistribution;
import com.brirolin.feature.video.call.query.VideoChatQueryActivity;
import com.norrator.icam365.LoopbackBackend;
import com.tg.appcommon.android.TGApplicationBase;
import com.tg.data.bean.DeviceItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A doorbell's ring, as the server's doorbell event hands it on, opens the call for that device while the
 * app is in front; a ring older than its ringing time opens nothing. In the call, replies the bell sends
 * together each reach the call screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoCallJobTest {

    private static Intent ring(String uuid, long startTs) {
        return new Intent("com.brirolin.push.action.RECEIVE")
                .putExtra("extra", "{\"uuid\":\"" + uuid + "\",\"device_id\":2035,\"tag\":\"doorbell\",\"start_ts\":" + startTs + "}");
    }

    @Test
    public void aRingingBellOpensItsCallAndAStaleRingDoesNot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TGApplicationBase.init(app);
        app.registerActivityLifecycleCallbacks(TGApplicationBase.getAppLifecycleCallbacks());
        ActivityController<Activity> front = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(app).clearNextStartedActivities();
        try (LoopbackBackend backend = LoopbackBackend.succeeding()) {
            long now = System.currentTimeMillis() / 1000;
            new BrirolinMessageReceiver().onReceive(app, ring("BELL-STALE", now - 120));
            new BrirolinMessageReceiver().onReceive(app, ring("BELL-RINGING", now));

            assertTrue(LoopbackBackend.awaitMain(() -> shadowOf(app).peekNextStartedActivity() != null));
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(VideoChatQueryActivity.class.getName(), call.getComponent().getClassName());
            assertEquals("BELL-RINGING", call.getStringExtra(VideoChatRequestDistribution.PARAM_DEVICE_UUID));
            assertEquals(now, call.getLongExtra(VideoChatRequestDistribution.PARAM_CALL_TRIGGER_MOMENT, 0));
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            front.pause().stop().destroy();
        }
    }

    @Test
    public void replyCommandsThatArriveTogetherEachReachTheCallScreen() throws Exception {
        TGApplicationBase.init(RuntimeEnvironment.getApplication());
        DeviceItem bell = new DeviceItem();
        bell.id = 2035;
        bell.uuid = "BELL-RINGING";
        bell.p2p_id = "BELL-RINGING";
        bell.device_type = "pdoorbell";
        VideoChatMediaSourceViewModel call = new VideoChatMediaSourceViewModel(bell);
        call.bind();
        call.mediaSource().create();
        List<Integer> seen = new ArrayList<>();
        call.getOnReceiveDeviceCommand().observeForever(command -> seen.add(command.getFirst()));
        // The battery (1063) and signal (1065) replies come one right after the other on the camera's thread.
        Thread device = new Thread(() -> {
            call.camera().recvIOCtrlFromDeviceContentHandle(1063, new byte[8]);
            call.camera().recvIOCtrlFromDeviceContentHandle(1065, new byte[8]);
        });
        device.start();
        device.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1063, 1065), seen);
        call.unbind();
    }
}
