/*
 * Decides which cloud-playback event to play next and where to seek, working on lists of
 * EventMessageBean timed in whole seconds. Single-point events, whose start equals their end, rank
 * below ranged ones. chooseBetterNextEventCandidate breaks start-time ties against them, and the
 * continuation and seek helpers hop past them to a later event. Events tagged timelapse with a
 * non-empty file list get extra handling for overflowed playback UTC, next-part sanitising and
 * auto-jump planning. Every method is static and keeps no state. Multi-value results come back in
 * small holder classes with final fields.
 */
package com.tg.app.playback;

import androidx.annotation.Nullable;

import com.tg.data.http.entity.EventMessageBean;

import java.util.List;

public final class CloudPlaybackEventTransitionPolicy {
    /**
     * isExplicitFilesEvent compares this tag case-sensitively, while
     * CloudPlaybackSeekConfigPolicy.isTimelapseTag ignores case.
     */
    public static final String TIMELAPSE_TAG = "timelapse";

    /**
     * Produced by resolveSeekDecision. skipSinglePointEvent is true only when the requested
     * single-point event was replaced by its continuation.
     */
    public static final class SeekDecision {
        public final int seekSecond;
        @Nullable
        public final EventMessageBean playEvent;
        public final boolean skipSinglePointEvent;

        public SeekDecision(int seekSecond, @Nullable EventMessageBean playEvent, boolean skipSinglePointEvent) {
            this.seekSecond = seekSecond;
            this.playEvent = playEvent;
            this.skipSinglePointEvent = skipSinglePointEvent;
        }
    }

    /**
     * Starts from findNextEvent. While the candidate is single-point, it moves to the earliest
     * event starting strictly after that candidate's start. For example, after an event ending at
     * 100, a 100-100 point followed by 120-180 yields 120-180.
     */
    @Nullable
    public static EventMessageBean findNextContinuationEvent(
            @Nullable List<EventMessageBean> events,
            @Nullable EventMessageBean currentEvent) {
        EventMessageBean candidate = findNextEvent(events, currentEvent);
        if (candidate == null) {
            return null;
        }
        // The guard allows at most 8 hops. A single-point candidate is returned as is when the
        // hops run out or no later event exists.
        int guard = 0;
        while (isSinglePointEvent(candidate) && guard++ < 8) {
            EventMessageBean next = findFirstEventStartingAfter(events, candidate.getStartTimeSec());
            if (next == null) {
                break;
            }
            candidate = next;
        }
        return candidate;
    }

    /**
     * Returns the earliest event starting strictly after the given second. Events with equal
     * starts go through chooseBetterNextEventCandidate.
     */
    @Nullable
    private static EventMessageBean findFirstEventStartingAfter(
            @Nullable List<EventMessageBean> events,
            int second) {
        if (events == null) {
            return null;
        }
        EventMessageBean nextEvent = null;
        // Integer.MAX_VALUE serves as the "nothing found yet" start, so the first qualifying event
        // always replaces it.
        int nextStart = Integer.MAX_VALUE;
        for (EventMessageBean event : events) {
            if (event == null || event.getStartTimeSec() <= second) {
                continue;
            }
            int start = event.getStartTimeSec();
            if (start < nextStart) {
                nextStart = start;
                nextEvent = event;
            } else if (start == nextStart) {
                nextEvent = chooseBetterNextEventCandidate(nextEvent, event);
            }
        }
        return nextEvent;
    }

    /**
     * Returns the earliest-starting event that begins at or after the current event's end, with
     * ties settled by chooseBetterNextEventCandidate. It returns null for a null current event, an
     * empty list, or when nothing qualifies.
     */
    @Nullable
    public static EventMessageBean findNextEvent(
            @Nullable List<EventMessageBean> events,
            @Nullable EventMessageBean currentEvent) {
        if (currentEvent == null || events == null || events.isEmpty()) {
            return null;
        }

        int currentEnd = currentEvent.getEndTimeSec();
        // An end of zero or below is treated as missing, so the start is used as the bound
        // instead.
        if (currentEnd <= 0) {
            currentEnd = currentEvent.getStartTimeSec();
        }

        EventMessageBean nextEvent = null;
        int nextStart = Integer.MAX_VALUE;
        for (EventMessageBean event : events) {
            // Skips by identity, not equality, so an equal copy of the current event can still be
            // chosen.
            if (event == null || event == currentEvent) {
                continue;
            }
            int start = event.getStartTimeSec();
            // An event starting exactly at currentEnd is accepted. Events that began earlier,
            // including overlapping ones, are skipped.
            if (start < currentEnd) {
                continue;
            }
            if (start < nextStart) {
                nextStart = start;
                nextEvent = event;
            } else if (start == nextStart) {
                nextEvent = chooseBetterNextEventCandidate(nextEvent, event);
            }
        }
        return nextEvent;
    }

    /**
     * Ranks two events that start in the same second: a ranged event beats a single-point one,
     * then the longer duration wins, then an explicit timelapse-with-files event wins. For
     * example, current 10-10 and candidate 10-20 gives the candidate, and 10-20 against 10-30
     * gives 10-30.
     */
    @Nullable
    public static EventMessageBean chooseBetterNextEventCandidate(
            @Nullable EventMessageBean current,
            @Nullable EventMessageBean candidate) {
        if (candidate == null) {
            return current;
        }
        if (current == null) {
            return candidate;
        }

        boolean currentSinglePoint = isSinglePointEvent(current);
        boolean candidateSinglePoint = isSinglePointEvent(candidate);
        if (currentSinglePoint != candidateSinglePoint) {
            return candidateSinglePoint ? current : candidate;
        }

        int currentDuration = getEventDurationSecond(current);
        int candidateDuration = getEventDurationSecond(candidate);
        if (currentDuration != candidateDuration) {
            return candidateDuration > currentDuration ? candidate : current;
        }

        boolean currentExplicitFilesEvent = isExplicitFilesEvent(current);
        boolean candidateExplicitFilesEvent = isExplicitFilesEvent(candidate);
        if (currentExplicitFilesEvent != candidateExplicitFilesEvent) {
            return candidateExplicitFilesEvent ? candidate : current;
        }

        // On a full tie the earlier-kept event stays, so in list scans the first-listed event
        // wins.
        return current;
    }

    /**
     * Returns -1 for null. An end before the start counts as duration 0 instead of going negative.
     */
    public static int getEventDurationSecond(@Nullable EventMessageBean event) {
        if (event == null) {
            return -1;
        }
        return Math.max(0, event.getEndTimeSec() - event.getStartTimeSec());
    }

    public static boolean isExplicitFilesEvent(@Nullable EventMessageBean event) {
        return event != null
                && TIMELAPSE_TAG.equals(event.getTag())
                && event.getFiles() != null
                && !event.getFiles().isEmpty();
    }

    /**
     * Exact-second match on the start only; the end is not consulted.
     */
    public static boolean startsAtSecond(@Nullable EventMessageBean event, int timeSecond) {
        return event != null && event.getStartTimeSec() == timeSecond;
    }

    /**
     * An event starting exactly at the second beats any that merely cover it, even if the starter
     * is single-point. For example, at second 105, 105-105 wins over 100-110; among starters or
     * among coverers, chooseBetterNextEventCandidate decides.
     */
    @Nullable
    public static EventMessageBean findEventAtSecond(
            @Nullable List<EventMessageBean> events,
            int timeSecond) {
        if (events == null || events.isEmpty()) {
            return null;
        }

        EventMessageBean strictCandidate = null;
        EventMessageBean rangeCandidate = null;
        for (EventMessageBean event : events) {
            if (event == null) {
                continue;
            }
            if (startsAtSecond(event, timeSecond)) {
                strictCandidate = chooseBetterNextEventCandidate(strictCandidate, event);
                continue;
            }
            if (coversSecond(event, timeSecond)) {
                rangeCandidate = chooseBetterNextEventCandidate(rangeCandidate, event);
            }
        }
        return strictCandidate != null ? strictCandidate : rangeCandidate;
    }

    public static boolean coversSecond(@Nullable EventMessageBean event, int timeSecond) {
        if (event == null) {
            return false;
        }
        int start = event.getStartTimeSec();
        int end = event.getEndTimeSec();
        // A single-point event covers only its own second, which the half-open test below would
        // never match.
        if (start == end) {
            return timeSecond == start;
        }
        // The range is half-open, so an event 100-110 covers 100 through 109 but not 110.
        return start <= timeSecond && timeSecond < end;
    }

    @Nullable
    public static EventMessageBean resolveActivePlaybackEvent(
            @Nullable EventMessageBean resolvedSeekEvent,
            int requestedSeekTimeSec,
            int resolvedSeekTimeSec,
            @Nullable EventMessageBean openedPlaybackEvent) {
        // When the seek landed somewhere other than requested, the event actually opened is
        // preferred over the one looked up for the seek.
        if (resolvedSeekTimeSec >= 0 && resolvedSeekTimeSec != requestedSeekTimeSec && openedPlaybackEvent != null) {
            return openedPlaybackEvent;
        }
        return resolvedSeekEvent != null ? resolvedSeekEvent : openedPlaybackEvent;
    }

    public static int resolveActivePlaybackSeekSecond(
            int requestedSeekSecond,
            int resolvedSeekTimeSec) {
        // A negative resolved time means no resolution, so the requested second is kept.
        return resolvedSeekTimeSec >= 0 ? resolvedSeekTimeSec : requestedSeekSecond;
    }

    public static boolean shouldAdoptPlaybackUtcOverflowEvent(
            @Nullable EventMessageBean currentPlaybackEvent,
            @Nullable EventMessageBean targetEvent,
            boolean localSinglePointProgressStagnated,
            boolean hasExplicitLocalSinglePoint) {
        // Switching to nothing, or to the instance already playing, is never adopted.
        if (targetEvent == null || targetEvent == currentPlaybackEvent) {
            return false;
        }
        // The stricter checks below apply only while an explicit timelapse-with-files event is
        // playing. In that case the target is rejected only when local single-point progress has
        // stagnated and an explicit local single point exists.
        if (!isExplicitFilesEvent(currentPlaybackEvent)) {
            return true;
        }
        if (!localSinglePointProgressStagnated) {
            return true;
        }
        return !hasExplicitLocalSinglePoint;
    }

    public static boolean shouldDispatchPlaybackUtcOverflowAutoSeek(
            int currentTimeSec,
            @Nullable PlaybackUtcOverflowDecision decision) {
        // The target must lie strictly ahead of the current time, so a decision pointing at or
        // behind it is not dispatched.
        return decision != null
                && decision.shouldAutoSeek
                && decision.targetSeekSecond > currentTimeSec;
    }

    public static boolean shouldStopAutoProgressAfterExplicitSeekPlayEnd(
            boolean autoSeekPlayEnd,
            @Nullable EventMessageBean activePlaybackEvent,
            int playbackNextPartStartTime) {
        // A negative next-part start means no further part, typically after
        // sanitizePlaybackNextPartStartTime returned -1.
        return autoSeekPlayEnd && isExplicitFilesEvent(activePlaybackEvent) && playbackNextPartStartTime < 0;
    }

    public static int resolveManualSinglePointPreviewSeekSecond(
            int currentTimeSec,
            @Nullable List<EventMessageBean> playbackAllEvents) {
        if (currentTimeSec <= 0 || playbackAllEvents == null || playbackAllEvents.isEmpty()) {
            return -1;
        }
        // Looks back 5 and then 10 seconds and returns the first second with an event. For
        // example, current 100 with an event covering 95 gives 95. Offsets that would go below
        // zero are skipped, so a current time of 3 gives -1.
        int[] previewOffsets = new int[]{5, 10};
        for (int offset : previewOffsets) {
            int previewSecond = currentTimeSec - offset;
            if (previewSecond < 0) {
                continue;
            }
            if (findEventAtSecond(playbackAllEvents, previewSecond) != null) {
                return previewSecond;
            }
        }
        return -1;
    }

    public static PlaybackUtcOverflowDecision resolvePlaybackUtcOverflowDecision(
            int eventemPlaybackUTC,
            @Nullable EventMessageBean currentPlaybackEvent,
            @Nullable EventMessageBean nextEvent,
            @Nullable EventMessageBean nextContinuationEvent) {
        // Only an explicit timelapse-with-files current event can trigger an overflow seek. Every
        // other case returns the no-seek value (-1, null, false).
        if (!isExplicitFilesEvent(currentPlaybackEvent) || currentPlaybackEvent == null || nextEvent == null) {
            return new PlaybackUtcOverflowDecision(-1, null, false);
        }

        int currentEventEndTime = currentPlaybackEvent.getEndTimeSec();
        if (currentEventEndTime <= 0) {
            currentEventEndTime = currentPlaybackEvent.getStartTimeSec();
        }
        // Playback UTC still within the current event's end is not an overflow.
        if (eventemPlaybackUTC <= currentEventEndTime) {
            return new PlaybackUtcOverflowDecision(-1, null, false);
        }

        int targetSeekSecond = nextEvent.getStartTimeSec();
        EventMessageBean targetEvent = nextEvent;
        // A single-point next event is replaced by a later continuation. For example, end 160, UTC
        // 161, next 170-170 and continuation 200-260 gives a seek to 200 with the continuation as
        // target.
        if (isSinglePointEvent(nextEvent)
                && nextContinuationEvent != null
                && nextContinuationEvent.getStartTimeSec() > targetSeekSecond) {
            targetSeekSecond = nextContinuationEvent.getStartTimeSec();
            targetEvent = nextContinuationEvent;
        }
        // Guards against a target at or before the current end, which would seek backwards or in
        // place.
        if (targetSeekSecond <= currentEventEndTime) {
            return new PlaybackUtcOverflowDecision(-1, null, false);
        }

        return new PlaybackUtcOverflowDecision(targetSeekSecond, targetEvent, true);
    }

    /**
     * Result of resolvePlaybackUtcOverflowDecision. The values -1, null and false together mean no
     * automatic seek.
     */
    public static final class PlaybackUtcOverflowDecision {
        public final int targetSeekSecond;
        @Nullable
        public final EventMessageBean targetEvent;
        public final boolean shouldAutoSeek;

        public PlaybackUtcOverflowDecision(
                int targetSeekSecond,
                @Nullable EventMessageBean targetEvent,
                boolean shouldAutoSeek) {
            this.targetSeekSecond = targetSeekSecond;
            this.targetEvent = targetEvent;
            this.shouldAutoSeek = shouldAutoSeek;
        }
    }

    /**
     * Result of planAutoJump. It carries the sanitised next-part start, the chosen next-part start
     * or -1, and the second to move to; when no jump is planned, targetTime is maxTargetTimeSec.
     */
    public static final class AutoJumpPlan {
        public final int sanitizedPlaybackNextPartStartTime;
        public final int nextPartStartTime;
        public final int targetTime;
        public final boolean shouldAutoJumpNextPart;

        public AutoJumpPlan(
                int sanitizedPlaybackNextPartStartTime,
                int nextPartStartTime,
                int targetTime,
                boolean shouldAutoJumpNextPart) {
            this.sanitizedPlaybackNextPartStartTime = sanitizedPlaybackNextPartStartTime;
            this.nextPartStartTime = nextPartStartTime;
            this.targetTime = targetTime;
            this.shouldAutoJumpNextPart = shouldAutoJumpNextPart;
        }
    }

    /**
     * Result of resolveExplicitSeekProgressDecision. At most one of shouldIgnorePlaybackUtc and
     * shouldMarkStabilized is true.
     */
    public static final class ExplicitSeekProgressDecision {
        public final boolean shouldIgnorePlaybackUtc;
        public final boolean shouldMarkStabilized;
        public final boolean observedOverflow;

        public ExplicitSeekProgressDecision(
                boolean shouldIgnorePlaybackUtc,
                boolean shouldMarkStabilized,
                boolean observedOverflow) {
            this.shouldIgnorePlaybackUtc = shouldIgnorePlaybackUtc;
            this.shouldMarkStabilized = shouldMarkStabilized;
            this.observedOverflow = observedOverflow;
        }
    }

    public static boolean isSinglePointEvent(@Nullable EventMessageBean event) {
        // Start equal to end defines a single point; a reversed range does not count as one.
        return event != null && event.getStartTimeSec() == event.getEndTimeSec();
    }

    public static SeekDecision resolveSeekDecision(
            int requestedSeekTimeSec,
            @Nullable EventMessageBean requestedEvent,
            @Nullable EventMessageBean nextContinuationEvent) {
        // Redirects only when the request lands exactly on a single-point event's start and the
        // continuation starts later. Any other request is returned unchanged with skip false.
        if (isSinglePointEvent(requestedEvent)
                && requestedEvent != null
                && requestedEvent.getStartTimeSec() == requestedSeekTimeSec
                && nextContinuationEvent != null
                && nextContinuationEvent.getStartTimeSec() > requestedSeekTimeSec) {
            return new SeekDecision(
                    nextContinuationEvent.getStartTimeSec(),
                    nextContinuationEvent,
                    true);
        }
        return new SeekDecision(requestedSeekTimeSec, requestedEvent, false);
    }

    public static ExplicitSeekProgressDecision resolveExplicitSeekProgressDecision(
            int effectiveCurrentTimeSec,
            @Nullable EventMessageBean currentPlaybackEvent,
            int eventemPlaybackUTC,
            long explicitSeekRetainLastFrameDeadlineMs,
            long nowMs) {
        // Non-explicit events get the all-false decision, so progress is neither ignored nor
        // stabilised.
        if (!isExplicitFilesEvent(currentPlaybackEvent)
                || currentPlaybackEvent == null) {
            return new ExplicitSeekProgressDecision(false, false, false);
        }

        int currentEventEndTime = currentPlaybackEvent.getEndTimeSec();
        if (currentEventEndTime <= 0) {
            currentEventEndTime = currentPlaybackEvent.getStartTimeSec();
        }
        // UTC between the effective current time and the event end, both inclusive, means playback
        // is progressing inside the event.
        if (eventemPlaybackUTC >= effectiveCurrentTimeSec
                && eventemPlaybackUTC <= currentEventEndTime) {
            return new ExplicitSeekProgressDecision(false, true, false);
        }

        // Here the UTC is either before the effective current time or past the end. Only the
        // latter counts as overflow.
        boolean observedOverflow = eventemPlaybackUTC > currentEventEndTime;
        // In this branch the last disjunct cannot hold, so UTC is ignored exactly when the
        // deadline is non-negative and already earlier than nowMs. For example, a deadline of 5000
        // with now 6000 ignores it, while a deadline of -1 never does.
        boolean shouldIgnorePlaybackUtc = !(explicitSeekRetainLastFrameDeadlineMs < 0
                || explicitSeekRetainLastFrameDeadlineMs >= nowMs
                || eventemPlaybackUTC >= effectiveCurrentTimeSec && !observedOverflow);
        return new ExplicitSeekProgressDecision(shouldIgnorePlaybackUtc, false, observedOverflow);
    }

    /**
     * 显式 timelapse 事件内的下一段起点视为无效，返回 -1。
     */
    public static int sanitizePlaybackNextPartStartTime(
            int currentTimeSec,
            int playbackNextPartStartTime,
            @Nullable EventMessageBean activePlaybackEvent) {
        // isExplicitFilesEvent returns false on null, so activePlaybackEvent is non-null inside
        // this block.
        if (playbackNextPartStartTime >= 0 && isExplicitFilesEvent(activePlaybackEvent)) {
            int currentEventEndTime = activePlaybackEvent.getEndTimeSec();
            if (currentEventEndTime <= 0) {
                currentEventEndTime = activePlaybackEvent.getStartTimeSec();
            }
            // The closed range [currentTimeSec, end] is discarded. For example, current 120 and
            // end 160 turn 150 into -1 but keep 170.
            if (playbackNextPartStartTime >= currentTimeSec
                    && playbackNextPartStartTime <= currentEventEndTime) {
                return -1;
            }
        }
        return playbackNextPartStartTime;
    }

    public static AutoJumpPlan planAutoJump(
            int currentTimeSec,
            int maxTargetTimeSec,
            int playbackNextPartStartTime,
            @Nullable EventMessageBean activePlaybackEvent,
            @Nullable EventMessageBean nextEvent) {
        int sanitizedPlaybackNextPartStartTime =
                sanitizePlaybackNextPartStartTime(currentTimeSec, playbackNextPartStartTime, activePlaybackEvent);
        // Starts from the next event's start, or -1 when there is none.
        int nextPartStartTime = nextEvent == null ? -1 : nextEvent.getStartTimeSec();
        // Falls back to the sanitised next-part start when the event start is not ahead, exceeds
        // the maximum, or is not earlier than a valid next-part start. For example, with current
        // 100, max 200 and next part 150, event 130 stays while event 180 or none becomes 150.
        if (nextPartStartTime <= currentTimeSec
                || nextPartStartTime > maxTargetTimeSec
                || sanitizedPlaybackNextPartStartTime >= 0 && nextPartStartTime >= sanitizedPlaybackNextPartStartTime) {
            nextPartStartTime = sanitizedPlaybackNextPartStartTime;
        }
        // Jumps only to a start strictly after the current time and no later than the maximum. A
        // fallback of -1 therefore yields no jump and a target of maxTargetTimeSec.
        boolean shouldAutoJumpNextPart = nextPartStartTime >= 0
                && currentTimeSec < nextPartStartTime
                && nextPartStartTime <= maxTargetTimeSec;
        int targetTime = shouldAutoJumpNextPart ? nextPartStartTime : maxTargetTimeSec;
        return new AutoJumpPlan(sanitizedPlaybackNextPartStartTime, nextPartStartTime, targetTime,
                shouldAutoJumpNextPart);
    }
}
