package com.tg.app.activity.device.doorbell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tg.app.R;
import com.tg.data.bean.DeviceItem;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The doorbell call screen: a ring that is not answered in time ends the call, and answering
 * swaps the ring panel for the call panel and counts the call time.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorBellActivityTest {

    @Before
    public void ringSoundPlays() {
        // Robolectric's media player opens only sources it is told about.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static Intent call(long startedSecondsAgo) {
        DeviceItem bell = new DeviceItem();
        bell.uuid = "bell-1";
        bell.p2p_id = "";
        return new Intent().putExtra("ext_device_info", bell)
                .putExtra(DoorBellActivity.CALL_TIME, System.currentTimeMillis() / 1000L - startedSecondsAgo);
    }

    @Test
    public void ringThatStartedTooLongAgoEndsUnanswered() {
        DoorBellActivity bell = Robolectric.buildActivity(DoorBellActivity.class, call(40)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.doorbell_notify_not_answered),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(bell.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(bell.isFinishing());
    }

    @Test
    public void answeringShowsTheCallAndCountsItsTime() {
        DoorBellActivity bell = Robolectric.buildActivity(DoorBellActivity.class, call(0)).setup().get();
        bell.findViewById(R.id.btn_doorbell_ring_answer).performClick();
        assertEquals(View.VISIBLE, bell.findViewById(R.id.layout_doorbell).getVisibility());
        assertEquals(View.GONE, bell.findViewById(R.id.rel_doorbell_ring).getVisibility());
        ShadowLooper.idleMainLooper();
        TextView duration = bell.findViewById(R.id.text_doorbell_duration);
        assertEquals("00:01", duration.getText().toString());
        // Past the 29 s ring time the answered call goes on.
        for (int second = 0; second < 64; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("01:05", duration.getText().toString());
        assertFalse(bell.isFinishing());
    }

    @Test
    public void backDuringAnAnsweredCallEndsItWithoutTheNotAnsweredNotice() {
        DoorBellActivity bell = Robolectric.buildActivity(DoorBellActivity.class, call(0)).setup().get();
        bell.findViewById(R.id.btn_doorbell_ring_answer).performClick();
        ShadowLooper.idleMainLooper();
        bell.onBackPressed();
        assertTrue(bell.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.doorbell_notify_not_answered),
                String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
