package com.tg.raldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.brirolin.base.toolkit.PreferenceUtil;
import com.ixdevex.icam.feat.advert_topon.TopOnInitParameters;
import com.norrator.icam365.LoopbackBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The reward video screen: when no reward ad fills, it closes without a reward and tells its caller once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardVideoJobTest {

    @Test
    public void anUnfilledRewardAdClosesWithoutAReward() throws Exception {
        PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), "pre_protocol", true);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        RewardVideoActivity.launch(caller, (success, error) -> results.add(success + " " + (error != null)));
        Intent launch = shadowOf(caller).getNextStartedActivity();

        RewardVideoActivity screen = Robolectric.buildActivity(RewardVideoActivity.class, launch).setup().get();
        assertTrue(LoopbackBackend.awaitMain(screen::isFinishing));
        assertEquals(List.of("false true"), results);
        Intent result = shadowOf(screen).getResultIntent();
        assertNotNull(result);
        assertFalse(result.getBooleanExtra(RewardVideoActivity.EXTRA_REWARDED, true));
    }

    @Test
    public void aRewardEarnedBeforePlaybackFailsIsStillGranted() {
        Activity host = adsAllowed();
        List<Boolean> results = new ArrayList<>();
        RaldavoRewardAdController controller = new RaldavoRewardAdController();
        controller.preload(host, null, null, null);
        controller.showing = true; // its ad is on screen
        controller.pendingCallback = (success, error) -> results.add(success);
        ATRewardVideoListener sdk = (ATRewardVideoListener) controller.rewardAd.adListenerProxy;
        sdk.onReward(null);
        sdk.onRewardedVideoAdPlayFailed(null, null);
        assertEquals(List.of(true), results);
    }

    @Test
    public void aPreloadDuringAShowStillEndsThatShow() throws Exception {
        Activity host = adsAllowed();
        List<String> results = new ArrayList<>();
        RaldavoRewardAdController controller = new RaldavoRewardAdController();
        controller.showing = true; // its ad is on screen, no reload ready or running
        // As the reward banner does, an unrewarded end loads the next ad.
        controller.pendingCallback = (success, error) -> {
            results.add("show " + success + " " + error);
            controller.preload(host, null, null, (ok, e) -> results.add("next " + ok));
        };
        controller.preload(host, null, null, (ok, e) -> results.add("banner " + ok));
        assertTrue(LoopbackBackend.awaitMain(() -> results.size() == 3));
        assertEquals(List.of("show false reward ad show interrupted", "banner false", "next false"), results);
        // One ad request: the next ad joins the banner's load.
        assertEquals(1, ShadowLog.getLogsForTag("anythink").stream()
                .filter(log -> log.msg.endsWith("no ad source filled")).count());
    }

    private static Activity adsAllowed() {
        PreferenceUtil.setBoolean(RuntimeEnvironment.getApplication(), "pre_protocol", true);
        TopOnInitParameters.setInitSdk(true);
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TopOnInitParameters.setInitSdk(false);
    }
}
