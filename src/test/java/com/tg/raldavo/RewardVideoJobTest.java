package com.tg.raldavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.brirolin.base.toolkit.PreferenceUtil;
import com.norrator.icam365.LoopbackBackend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
}
