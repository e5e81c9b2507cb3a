package com.tg.app.activity.base;

/**
 * The halves of a spliced cloud stream (two pictures stacked in one frame).
 */
public final class CloudStreamHelper {
    /** The upper picture. */
    public static final int STREAM_TOP = 0;
    /** The lower picture. */
    public static final int STREAM_BOTTOM = 1;

    private CloudStreamHelper() {
    }
}
