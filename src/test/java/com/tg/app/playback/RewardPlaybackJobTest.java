package com.tg.app.playback;

import static com.tg.app.playback.MessageCloudRewardPlaybackPolicy.PlaybackMode.IMAGE_ONLY;
import static com.tg.app.playback.MessageCloudRewardPlaybackPolicy.PlaybackMode.ORIGINAL_VIDEO;
import static com.tg.app.playback.MessageCloudRewardPlaybackPolicy.PlaybackMode.REWARD_UNLOCK;
import static com.tg.app.playback.MessageCloudRewardPlaybackPolicy.PlaybackMode.WAITING_FOR_AD_CONFIG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.http.entity.EventMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Reward-unlocked cloud playback: which mode a message video plays in, each event unlocked once per
 * session, and only real playback time is taken from the reward budget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardPlaybackJobTest {

    @Test
    public void messageVideoModeFollowsAigcUnlockAndAdConfig() {
        assertEquals(IMAGE_ONLY, MessageCloudRewardPlaybackPolicy.resolve(false, true, true, true));
        assertEquals(ORIGINAL_VIDEO, MessageCloudRewardPlaybackPolicy.resolve(true, false, true, true));
        assertEquals(REWARD_UNLOCK, MessageCloudRewardPlaybackPolicy.resolve(true, false, true, false));
        assertEquals(ORIGINAL_VIDEO, MessageCloudRewardPlaybackPolicy.resolve(true, true, false, false));
        assertEquals(WAITING_FOR_AD_CONFIG, MessageCloudRewardPlaybackPolicy.resolve(false, false, false));
    }

    @Test
    public void anEventUnlocksOncePerDevice() {
        EventMessageBean event = new EventMessageBean();
        event.setUuid("cam-1");
        event.setId(7);
        event.setStart_time("100");
        CloudRewardEventUnlockSession session = new CloudRewardEventUnlockSession();
        assertTrue(session.unlock("d1", event));
        assertFalse(session.unlock("d1", event));
        assertTrue(session.isUnlocked("d1", event));
        assertFalse(session.isUnlocked("d2", event));
        assertFalse(session.unlock("d1", null));
    }

    @Test
    public void onlyForwardPlaybackIsCreditedWithinTheBudget() {
        CloudRewardPlaybackDurationTracker tracker = new CloudRewardPlaybackDurationTracker();
        assertEquals(0, tracker.update(1_000, 60_000));      // baseline
        assertEquals(0, tracker.update(1_500, 60_000));      // 500 ms pending, under a second
        assertEquals(1_200, tracker.update(2_200, 60_000));
        assertEquals(0, tracker.update(40_000, 60_000));     // a seek is no playback
        assertEquals(0, tracker.update(39_000, 60_000));     // nor is going back
        assertEquals(300, tracker.update(40_400, 300));      // never more than the budget left
        assertEquals(100, tracker.settle(60_000));
        assertEquals(0, tracker.settle(60_000));
    }
}
