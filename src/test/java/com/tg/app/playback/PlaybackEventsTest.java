package com.tg.app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.http.entity.EventMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SD-card event lists are merged before the time line shows them; cloud times arrive in any unit;
 * a message video answer only lands when it belongs to the latest request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackEventsTest {

    private static EventMessageBean event(String start, String end, String tag) {
        EventMessageBean bean = new EventMessageBean();
        bean.setStart_time("2024-05-01 " + start);
        bean.setEnd_time("2024-05-01 " + end);
        bean.setTag(tag);
        return bean;
    }

    @Test
    public void sdCardEventsCloserThanFiveSecondsMerge() {
        EventMessageBean first = event("08:00:00", "08:00:20", "motion");
        EventMessageBean later = event("08:00:35", "08:00:50", "motion");
        List<EventMessageBean> events = new ArrayList<>(Arrays.asList(
                first, event("08:00:24", "08:00:30", "person"), null, later));

        SdCardEventMerger.mergeInPlace(events);

        assertEquals(Arrays.asList(first, later), events);
        // The motion event takes the specific tag and the later end; a gap of exactly 5 s does not merge.
        assertEquals("person", first.getTag());
        assertEquals("2024-05-01 08:00:30", first.getEnd_time());
        assertEquals(8 * 3600 + 30, first.getEndTimeSec());
    }

    @Test
    public void cloudTimesAreNormalisedToMillis() {
        assertEquals(1_700_000_000_000L, CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(1_700_000_000L));
        assertEquals(1_700_000_000_000L, CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(1_700_000_000_000L));
        assertEquals(1_700_000_000_000L, CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(1_700_000_000_000_000L));
        assertEquals(1_700_000_000_000L, CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(1_700_000_000_000_000_000L));
        // A relative offset stays as it is.
        assertEquals(5_000L, CloudPlaybackUtcTimestampNormalizer.normalizeToMillis(5_000L));
    }

    @Test
    public void onlyTheLatestMessageVideoRequestCommits() {
        MessageVideoPlaybackRequestGate gate = new MessageVideoPlaybackRequestGate();
        long first = gate.beginRequest();
        long second = gate.beginRequest();
        assertFalse(gate.isActiveRequest(first));
        assertTrue(gate.canCommit(second, true, true));
        assertFalse(gate.canCommit(second, true, false));
        gate.invalidate();
        assertFalse(gate.isActiveRequest(second));
        assertFalse(gate.isActiveRequest(gate.beginRequest() - 1));
    }
}
