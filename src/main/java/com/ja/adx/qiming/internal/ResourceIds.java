package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The bitmaps of the sway progress bar: each side, and each side once done.
 */
public final class ResourceIds {
    public static final int leftBitmapRes = R.drawable.qiming_sway_left;
    public static final int rightBitmapRes = R.drawable.qiming_sway_right;
    public static final int leftDoneRes = R.drawable.qiming_sway_left_done;
    public static final int rightDoneRes = R.drawable.qiming_sway_right_done;

    private ResourceIds() {
    }
}
