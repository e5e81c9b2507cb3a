package com.brirolin.feature.video.call.dispatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.tg.data.http.entity.PushEventBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A call push rings only for a doorbell or tumble event still inside its ringing time and not hung up after answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoChatPushRuleTest {

    private static PushEventBean push(String tag, long deviceId, long startTs) {
        return JSON.parseObject("{\"tag\":\"" + tag + "\",\"uuid\":\"cam-1\",\"device_id\":" + deviceId
                + ",\"start_ts\":" + startTs + "}", PushEventBean.class);
    }

    @Test
    public void callPushLaunchesOnlyWhileRinging() {
        VideoChatRequestDistribution calls = VideoChatRequestDistribution.INSTANCE;
        long now = System.currentTimeMillis() / 1000;
        assertTrue(calls.canLaunchVideoChat(push("doorbell", 41, now - 5)));
        assertTrue(calls.canLaunchVideoChat(push("TUMBLE", 41, now - 5)));
        // Past the 55 s ringing window, another event kind, or no event at all.
        assertFalse(calls.canLaunchVideoChat(push("doorbell", 41, now - 60)));
        assertFalse(calls.canLaunchVideoChat(push("motion", 41, now)));
        assertFalse(calls.canLaunchVideoChat(null));
        // Once this call was answered and hung up, its push no longer rings; other calls still do.
        calls.updateHangupAfterAnswer(42, now - 3);
        assertFalse(calls.canLaunchVideoChat(push("doorbell", 42, now - 3)));
        assertTrue(calls.canLaunchVideoChat(push("doorbell", 42, now - 2)));
    }
}
