package com.tg.app.view;

public final class PlaybackTouchState {
    public boolean suppressed;
    public boolean pending;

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
