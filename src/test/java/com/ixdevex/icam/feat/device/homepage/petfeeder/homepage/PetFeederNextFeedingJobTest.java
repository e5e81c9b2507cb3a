package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixdevex.icam.data.device_feed.model.DateItem;
import com.ixdevex.icam.feat.device_feed.timingtask.FeedTimingTaskItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The feeder home page's "next feeding": enabled tasks only; a one-time task still due today comes
 * first, else the nearest run of a repeating task, on a later weekday if today's has passed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PetFeederNextFeedingJobTest {
    // 2024-05-01 is a Wednesday.
    private static final LocalDateTime WEDNESDAY_8AM = LocalDateTime.of(2024, 5, 1, 8, 0);

    private static FeedTimingTaskItem task(String time, boolean on, int amount, int... weekdays) {
        List<DateItem> days = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            final int day = i;
            days.add(new DateItem("d" + i, Arrays.stream(weekdays).anyMatch(d -> d == day)));
        }
        return new FeedTimingTaskItem(time, true, true, days, amount, on, false, false);
    }

    private static NextFeedTime next(FeedTimingTaskItem... tasks) {
        return PetFeederHomePageManager.INSTANCE.handleNextFeedTime(Arrays.asList(tasks), WEDNESDAY_8AM);
    }

    @Test
    public void nextFeedingPicksTheDueTask() {
        FeedTimingTaskItem passedOnce = task("07:00", true, 1);
        FeedTimingTaskItem mondayAndWednesday = task("09:00:00", true, 2, 0, 2);
        FeedTimingTaskItem switchedOff = task("08:30", false, 3, 0, 1, 2, 3, 4, 5, 6);

        NextFeedTime today = next(passedOnce, mondayAndWednesday, switchedOff);
        assertEquals(LocalDateTime.of(2024, 5, 1, 9, 0), today.getDateTime());
        assertEquals(NextFeedTimeType.REPEAT, today.getType());
        assertEquals(2, today.getFeedAmount());
        assertEquals("09:00", today.getTimeString());

        NextFeedTime once = next(task("20:00", true, 4), mondayAndWednesday);
        assertEquals(NextFeedTimeType.ONE_TIME, once.getType());

        NextFeedTime monday = next(task("07:30", true, 1, 0));
        assertEquals(LocalDateTime.of(2024, 5, 6, 7, 30), monday.getDateTime());

        assertNull(next(switchedOff));
        assertNull(PetFeederHomePageManager.INSTANCE.handleNextFeedTime(Collections.emptyList(), WEDNESDAY_8AM));
    }
}
