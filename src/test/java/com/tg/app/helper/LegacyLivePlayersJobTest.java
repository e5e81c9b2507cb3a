package com.tg.app.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.http.entity.WatchTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The car live fragments stop the stream once the car's watch time has ended: -2 is unlimited,
 * -1 is unlimited minutes that still expire, otherwise the minutes left decide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyLivePlayersJobTest {

    private static WatchTime watchTime(int total, int used, long expiresInSeconds) {
        WatchTime time = new WatchTime();
        time.setTotal(total);
        time.setUsed(used);
        time.setExpiration_time(System.currentTimeMillis() / 1000 + expiresInSeconds);
        return time;
    }

    @Test
    public void carLiveEndsWhenTheWatchTimeIsUsedUpOrExpired() {
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(null));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-2, 0, -3600)));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(600, 590, 3600)));
        assertTrue(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(600, 600, 3600)));
        assertFalse(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-1, 0, 3600)));
        assertTrue(CarWatchTimeHelper.isCarPrimaryWatchEnd(watchTime(-1, 0, -3600)));
    }
}
