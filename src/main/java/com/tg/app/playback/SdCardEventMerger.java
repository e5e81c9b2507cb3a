/*
 * Merges SD-card playback events in list order. Each event is folded into the last kept event when
 * it starts no earlier than that event and begins less than 5 seconds after its end. Folding
 * mutates the kept bean, extending its end and possibly taking over the later event's tag fields.
 * The list is then replaced with the kept beans.
 */
package com.tg.app.playback;

import com.tg.data.http.entity.EventMessageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * SD 卡回放事件归并策略。
 */
public final class SdCardEventMerger {

    static final int MAX_MERGE_GAP_SECONDS = 5;

    public static void mergeInPlace(List<EventMessageBean> events) {
        // Lists of fewer than two items are left untouched, including a single null entry.
        if (events == null || events.size() < 2) {
            return;
        }

        List<EventMessageBean> merged = new ArrayList<>(events.size());
        EventMessageBean current = null;
        for (EventMessageBean next : events) {
            if (next == null) {
                continue;
            }
            // Compares only with the last kept event, so merges chain. For example, 100-110,
            // 112-120 and 123-130 collapse into one 100-130 event.
            if (current != null && canMerge(current, next)) {
                mergeInto(current, next);
                continue;
            }
            merged.add(next);
            current = next;
        }

        events.clear();
        events.addAll(merged);
    }

    public static boolean canMerge(EventMessageBean left, EventMessageBean right) {
        int leftStart = left.getStartTimeSec();
        int leftEnd = left.getEndTimeSec();
        int rightStart = right.getStartTimeSec();
        int rightEnd = right.getEndTimeSec();

        // Rejects a negative start, a reversed range, or a right event starting before the left
        // one. This means out-of-order input begins a new run instead of merging.
        if (leftStart < 0 || leftEnd < leftStart || rightStart < leftStart || rightEnd < rightStart) {
            return false;
        }

        // Overlaps give a negative gap and always merge. For example, left ending at 110 merges
        // with a right start of 114 (gap 4) but not 115 (gap 5).
        return rightStart - leftEnd < MAX_MERGE_GAP_SECONDS;
    }

    public static void mergeInto(EventMessageBean current, EventMessageBean next) {
        // All four tag fields are copied together from the next event, even when its tag is itself
        // blank.
        if (isBlankOrMotionTag(current.getTag())) {
            current.setTag(next.getTag());
            current.setTag_name(next.getTag_name());
            current.setTag_msg(next.getTag_msg());
            current.setTag_icon(next.getTag_icon());
        }

        // The start is never changed; the end moves only forward, keeping the text and seconds
        // forms in step.
        if (next.getEndTimeSec() > current.getEndTimeSec()) {
            current.setEnd_time(next.getEnd_time());
            current.setEndTimeSec(next.getEndTimeSec());
        }
    }

    public static boolean isBlankOrMotionTag(String tag) {
        // The match is exact and case-sensitive, so only a null, empty or lowercase "motion" tag
        // can be replaced.
        return tag == null || tag.isEmpty() || "motion".equals(tag);
    }
}
