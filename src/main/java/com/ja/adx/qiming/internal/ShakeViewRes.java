package com.ja.adx.qiming.internal;

import com.ja.adx.qiming.R;

/**
 * The resources of the shake and turn view.
 */
final class ShakeViewRes {
    static final int expandedLayout = R.layout.qiming_rotation_shake_expanded;
    static final int collapsedLayout = R.layout.qiming_rotation_shake;
    static final int rotateLayout = R.id.qiming_rotate_layout;
    static final int imageView = R.id.qiming_rotate_image;

    private ShakeViewRes() {
    }
}
