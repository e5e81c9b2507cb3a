/*
 * Base state for a media source. It tracks a lifecycle status that create, resume, pause and
 * destroy move, holds data, state and first-frame listeners, and reports the first frame once.
 * isActivated is true in the create and resume states and false after pause or destroy.
 */
package com.brirolin.feature.media.source.api;

import com.tg.appcommon.android.TGLog;

@Deprecated
public class MediaSource {

    protected static final String TAG = "MediaSource";

    protected MediaSourceDataListener mediaSourceDataListener;
    protected MediaSourceStateListener mediaSourceStateListener;
    public MediaSourceFirstFrameListener firstFrameListener;

    /**
     * These are instance fields, not constants; lifeCycleStatus is compared against their values 0
     * to 3.
     */
    protected int LIFECYCLE_STATUS_CREATE = 0;

    protected int LIFECYCLE_STATUS_RESUME = 1;

    protected int LIFECYCLE_STATUS_PAUSE = 2;

    protected int LIFECYCLE_STATUS_DESTROY = 3;

    /**
     * Never reset in this class, so the first-frame callback fires at most once per source.
     */
    public boolean firstFrameReceived = false;

    @Deprecated
    public int playType() {
        // The base class returns 2; a subclass can override this method to return its own type.
        return 2;
    }

    @Deprecated
    public void setFirstFrameListener(MediaSourceFirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    @Deprecated
    public void setMediaSourceDataListener(MediaSourceDataListener mediaSourceDataListener) {
        this.mediaSourceDataListener = mediaSourceDataListener;
    }

    @Deprecated
    public void setMediaSourceStateListener(MediaSourceStateListener mediaSourceStateListener) {
        this.mediaSourceStateListener = mediaSourceStateListener;
    }

    /**
     * Initialized after LIFECYCLE_STATUS_CREATE, so it starts at 0 and a new source counts as
     * activated before create is called.
     */
    protected int lifeCycleStatus = LIFECYCLE_STATUS_CREATE;

    @Deprecated
    public void create() {
        TGLog.i(TAG, "[create] ==================");
        lifeCycleStatus = LIFECYCLE_STATUS_CREATE;
    }

    @Deprecated
    public void resume() {
        TGLog.i(TAG, "[resume] ==================");
        lifeCycleStatus = LIFECYCLE_STATUS_RESUME;
    }

    @Deprecated
    public void pause() {
        TGLog.i(TAG, "[pause] ==================");
        lifeCycleStatus = LIFECYCLE_STATUS_PAUSE;
    }

    @Deprecated
    public void destroy() {
        TGLog.i(TAG, "[destroy] ==================");
        lifeCycleStatus = LIFECYCLE_STATUS_DESTROY;
    }

    @Deprecated
    public boolean isDestroyed() {
        return lifeCycleStatus == LIFECYCLE_STATUS_DESTROY;
    }

    @Deprecated
    public boolean isActivated() {
        return lifeCycleStatus == LIFECYCLE_STATUS_CREATE
                || lifeCycleStatus == LIFECYCLE_STATUS_RESUME;
    }

    public void notifyFirstFrameReceived() {
        if (this.firstFrameReceived) {
            return;
        }
        // The flag is set before the listener runs, so a re-entrant call returns early; with no
        // listener the first frame is still marked as received.
        this.firstFrameReceived = true;
        if (this.firstFrameListener != null) {
            this.firstFrameListener.onReceiveFirstFrame();
        }
    }
}
