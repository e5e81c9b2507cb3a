package com.tg.app.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tg.data.bean.DeviceItem;
import com.tg.data.http.entity.EventMessageBean;
import com.zaldefen.view.TimeRuleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SD-card event lists are merged before the time line shows them; cloud times arrive in any unit;
 * a message video answer only lands when it belongs to the latest request; a run of zero-length
 * markers steps on to the later event; a month's first day keeps the record begun the evening before.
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
    @Test
    public void singlePointMarkersSharingAStartHopOnToTheLaterEvent() {
        EventMessageBean current = event("08:00:00", "08:00:10", "motion");
        EventMessageBean later = event("08:00:30", "08:01:00", "motion");
        List<EventMessageBean> events = Arrays.asList(current,
                event("08:00:20", "08:00:20", "person"), event("08:00:20", "08:00:20", "pet"), later);

        assertSame(later, CloudPlaybackEventTransitionPolicy.findNextContinuationEvent(events, current));
    }

    @Test
    public void firstDayOfMonthKeepsARecordStartedTheEveningBefore() {
        CameraPlayback playback = new CameraPlayback(RuntimeEnvironment.getApplication(), new DeviceItem(), false);
        playback.day = "2024-05-01";
        // One 16-byte record after the 12-byte header: 2024-04-30 23:50:00 for 1,200 s, no event.
        ByteBuffer data = ByteBuffer.allocate(12 + 16).order(ByteOrder.LITTLE_ENDIAN);
        data.putShort(12, (short) 2024).put(14, (byte) 4).put(15, (byte) 30)
                .put(17, (byte) 23).put(18, (byte) 50).putInt(20, 1200);

        List<TimeRuleView.TimePart> parts = playback.parseRecordParts(data.array(), 1, (byte) 0);

        assertNotNull(parts);
        assertEquals(1, parts.size());
        assertEquals(0, parts.get(0).startTime);
        assertEquals(600, parts.get(0).endTime);
    }
}
