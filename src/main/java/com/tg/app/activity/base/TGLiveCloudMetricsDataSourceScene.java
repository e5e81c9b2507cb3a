package com.tg.app.activity.base;

/**
 * Where a cloud recording is played from, for the playback metrics.
 */
public enum TGLiveCloudMetricsDataSourceScene {
    /** The video of an alarm message. */
    MESSAGE_PLAYBACK
}
