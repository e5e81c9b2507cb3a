package com.tg.app.view;

public final class PlaybackTouchState {
    public boolean suppressed;
    public boolean pending;
    /** The time ruler is held (down or moving) until its up or cancel. */
    public boolean timeRuleTouching;
    /** The event list was touched, and then dragged; both stay set after the finger lifts. */
    public boolean eventDown;
    public boolean eventMove;

    public boolean isPending() {
        return pending;
    }

    public void arm() {
        pending = true;
    }

    public void suppress() {
        suppressed = true;
        pending = false;
    }

    /**
     * Counts as a tap only when armed, not suppressed and not ending a drag. Always clears pending
     * but leaves suppressed unchanged.
     */
    public boolean consumeTap(boolean wouldEndDrag) {
        boolean tapClean = pending && !suppressed && !wouldEndDrag;
        pending = false;
        return tapClean;
    }

    public void reset() {
        suppressed = false;
        pending = false;
        timeRuleTouching = false;
        eventDown = false;
        eventMove = false;
    }

    public void markTimeRuleTouch() {
        timeRuleTouching = true;
    }

    public void markTimeRuleUp() {
        timeRuleTouching = false;
    }

    public boolean isTimeRuleTouching() {
        return timeRuleTouching;
    }

    /** A new touch on the event list: the ruler is no longer driven and no drag has happened yet. */
    public void markEventDown() {
        eventDown = true;
        eventMove = false;
        timeRuleTouching = false;
    }

    public void markEventMove() {
        eventMove = true;
    }

    public boolean isEventMove() {
        return eventMove;
    }

    /**
     * When the event list comes to rest, the ruler follows it only if the user dragged the list
     * and neither holds nor flings the ruler.
     */
    public boolean isFlingSyncAllowed(boolean timeRuleFlinging) {
        return eventMove && !timeRuleTouching && !timeRuleFlinging;
    }

    /**
     * Unlike reset, keeps pending.
     */
    public void release() {
        suppressed = false;
    }

    public void clear() {
        suppressed = false;
        pending = false;
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}
